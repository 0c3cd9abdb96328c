package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.AiQuota
import ai.valtazo.calovix.data.SubscriptionTier
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Runs against the stub API server (stubs/with-server.sh).
@RunWith(RobolectricTestRunner::class)
class ApiServicesTest {
    @Test fun foodSearchBarcodeAndIdsComeFromTheServer() = runBlocking {
        assertTrue(FoodSearchService.search("chicken", "en").any { it.id == "srv_chicken_breast" && !it.custom })
        val rice = FoodSearchService.barcode("4001234000268", "en")!!
        assertEquals("srv_rice" to "4001234000268", rice.id to rice.barcode)
        assertNull(FoodSearchService.barcode("0000000000000", "en"))
        assertEquals(listOf("srv_rice", "srv_olive_oil"), FoodSearchService.byIds(listOf("srv_rice", "srv_olive_oil"), "de").map { it.id })
    }

    @Test fun analysisCountsTowardsTheServerQuotaUntilRefused() = runBlocking {
        val key = "test-${UUID.randomUUID()}"
        val photo = File.createTempFile("meal", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        suspend fun analyze(hint: String) = MealAnalysisService.analyze(photo, hint, "en", key, SubscriptionTier.FREE)

        assertEquals(MealAnalysisResult.Failed("no_food_recognized"), analyze("xyzzy"))
        val first = analyze("rice with chicken") as MealAnalysisResult.Success
        assertEquals(2, first.items.size)
        repeat(6) { assertTrue(analyze("rice") is MealAnalysisResult.Success) }
        assertEquals(MealAnalysisResult.QuotaUsed, analyze("rice"))
        assertEquals(AiQuota(7, 7, "this_week"), RemoteQuotaService.fetch(key, SubscriptionTier.FREE))
    }
}
