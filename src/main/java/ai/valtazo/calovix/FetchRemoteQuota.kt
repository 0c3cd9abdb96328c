package ai.valtazo.calovix

import ai.valtazo.calovix.data.AiQuota
import ai.valtazo.calovix.services.RemoteQuotaService

// Any failure while fetching yields null instead of an exception.
internal suspend fun fetchRemoteQuota(model: AppViewModel): AiQuota? {
    return runCatching {
        // runCatching also catches CancellationException, so a cancelled fetch returns null too.
        RemoteQuotaService.fetch(model.deviceQuotaKey, model.effectiveTier)
    }.getOrNull()
}
