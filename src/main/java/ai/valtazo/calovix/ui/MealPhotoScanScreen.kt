/*
 * Lets the user photograph or pick a meal photo, have it analysed, adjust the detected items and
 * add them to the diary. usePhoto resizes each new photo into app storage under a fresh id. That
 * id and path stay in composable state until analyze succeeds and stores a scan record with them
 * through the view model. storeEdits writes item edits back to the stored record, and saveToDiary
 * turns them into diary foods linked to the scan id. Leaving by back or dismiss deletes the photo
 * unless a stored scan points at it, and the free tier gets AdsManager calls after a result and
 * after saving.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.data.MealScanRecord
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.services.AdsManager
import ai.valtazo.calovix.services.FreeScanBannerAd
import ai.valtazo.calovix.services.MealAnalysisResult
import ai.valtazo.calovix.services.MealAnalysisService
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen scan of a new photo (reopen null) or of a stored scan. The photo is kept resized in
 * files/meal_scans/<scan id>.jpg; a successful analysis stores the scan, and saving to a meal adds
 * its items to the diary.
 */
@Composable
fun MealPhotoScanScreen(vm: AppViewModel, reopen: MealScanRecord?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val lang = vm.preferences.language
    val scope = rememberCoroutineScope()
    // Reopening a stored scan starts from its items made editable; a new scan starts empty, and
    // the result section below stays hidden while the list is empty.
    val items = remember { mutableStateOf(reopen?.items.orEmpty().map(::editableScanItemOf)) }
    // scanId and imagePath are null for a new scan until a photo is taken or picked, and analyze
    // refuses to run while either is null.
    val scanId = remember { mutableStateOf(reopen?.id) }
    val imagePath = remember { mutableStateOf(reopen?.imagePath) }
    // Kept as a fraction, so 0.874 is shown as 87 in the confidence line.
    val overallConfidence = remember { mutableDoubleStateOf(reopen?.overallConfidence ?: 0.0) }
    var hint by remember { mutableStateOf("") }
    var analyzing by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Preselects the meal a reopened scan was last saved to, which enables the save button
    // straight away.
    var meal by remember { mutableStateOf(reopen?.savedMeal) }
    var paywallOpen by remember { mutableStateOf(false) }
    // Read once per composition; analyze checks the tier again when its result arrives.
    val free = vm.effectiveTier == SubscriptionTier.FREE
    // Only feeds the header counters; analyze asks the view model again rather than trusting this
    // snapshot.
    val quota = vm.aiQuota()

    // A photo no analysis stored belongs to no scan, so it is deleted when replaced or left.
    fun discardUnstoredPhoto() {
        val path = imagePath.value ?: return
        if (vm.mealScans.none { it.imagePath == path }) File(path).delete()
    }
    // Used by both the back arrow and the dialog's dismiss request, so either way an unstored
    // photo is removed before the caller is told.
    fun close() { discardUnstoredPhoto(); onDismiss() }
    // saveResizedPhoto calls open twice, once for the size and once to decode, so it must return a
    // fresh stream each time.
    fun usePhoto(open: () -> InputStream?) {
        scope.launch {
            // A new id per photo means a retake never overwrites a stored scan's file.
            val id = UUID.randomUUID().toString()
            // Decoding and writing run off the main thread; any exception becomes null, the same
            // as data that is not an image.
            val path = withContext(Dispatchers.IO) { runCatching { saveResizedPhoto(context, id, open) }.getOrNull() }
            if (path == null) { message = text(lang, "take_photo_first"); return@launch }
            // The old photo is discarded only after the new one is saved, so a failed import
            // leaves the current photo and items in place.
            discardUnstoredPhoto()
            // A new photo belongs to no analysis yet, so earlier items and confidence are cleared,
            // which hides the result section until analyze succeeds.
            scanId.value = id; imagePath.value = path; items.value = emptyList(); overallConfidence.doubleValue = 0.0; message = null
        }
    }
    // One fixed cache file serves every capture; usePhoto copies it into filesDir, so later
    // overwriting it loses nothing.
    val cameraFile = remember { File(context.cacheDir, "camera/meal.jpg") }
    // taken is false when the user backs out of the camera, and then the previous photo is kept.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken -> if (taken) usePhoto { cameraFile.inputStream() } }
    fun launchCamera() {
        try {
            // The camera app writes into this file, so its folder has to exist first.
            cameraFile.parentFile?.mkdirs()
            // getUriForFile throws when no FileProvider with this authority covers the file; the
            // catch shows that as a camera error instead of crashing.
            takePicture.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", cameraFile))
        } catch (e: Exception) {
            message = textFormat(lang, "camera_error", "error" to (e.message ?: e.javaClass.simpleName))
        }
    }
    // On refusal the message names the missing permission in place of an error text.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera() else message = textFormat(lang, "camera_error", "error" to Manifest.permission.CAMERA)
    }
    // uri is null when the picker is cancelled.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) usePhoto { context.contentResolver.openInputStream(uri) } }

    fun analyze() {
        val path = imagePath.value
        val id = scanId.value
        // Both come from the reopened scan or are set together by usePhoto.
        if (path == null || id == null) { message = text(lang, "take_photo_first"); return }
        // The local check spares a request the server would refuse.
        if (!vm.aiQuota().allowed) { message = text(lang, "quota_used"); return }
        message = null
        // Disables the analyze button until the result arrives, so only one request runs at a time
        // from this screen.
        analyzing = true
        scope.launch {
            // Sends the stored resized file, not the original image, with the hint as typed at the
            // moment of the tap.
            val result = MealAnalysisService.analyze(File(path), hint, lang.tag, vm.deviceQuotaKey, vm.effectiveTier)
            // Reset before handling the result, so each of the three outcomes re-enables the
            // button.
            analyzing = false
            when (result) {
                is MealAnalysisResult.Success -> {
                    // Replaces earlier items, so analysing the same photo again drops grams edits
                    // that were not stored.
                    items.value = result.items.map(::editableScanItemOf)
                    overallConfidence.doubleValue = result.overallConfidence
                    vm.recordSuccessfulAiScan()
                    // The record already stored under this id, if any, is passed to scanRecordOf;
                    // on a first analysis it is null.
                    vm.saveMealScan(scanRecordOf(id, path, items.value, result.overallConfidence, vm.mealScans.firstOrNull { it.id == id }))
                    // Checks the tier at result time, not the value captured when the screen was
                    // composed.
                    if (vm.effectiveTier == SubscriptionTier.FREE) AdsManager.showScanResultInterstitial(context)
                }
                // Shows the same text as the local check, which makes the upgrade button below
                // appear.
                MealAnalysisResult.QuotaUsed -> message = text(lang, "quota_used")
                is MealAnalysisResult.Failed -> message = text(lang, "meal_analysis_failed")
            }
        }
    }
    // Grams edits are stored with the scan when the user leaves it through save or check only.
    fun storeEdits() {
        // A photo that was never analysed has no record, so there is nothing to update and the
        // edits are dropped.
        val stored = vm.mealScans.firstOrNull { it.id == scanId.value } ?: return
        vm.saveMealScan(scanRecordOf(stored.id, stored.imagePath, items.value, overallConfidence.doubleValue, stored))
    }
    fun saveToDiary(target: MealType) {
        // Without a scan id nothing is added.
        val id = scanId.value ?: return
        // Edits are stored first so the scan record matches what goes into the diary.
        storeEdits()
        // Each item becomes its own diary food with quantity 1.0, since its values already
        // describe the edited portion, and carries the scan id.
        items.value.forEach { vm.addFood(scanFoodItem(it, lang), target, 1.0, mealScanId = id) }
        vm.updateMealScanSavedMeal(id, target)
        // On the free tier the screen closes only from the interstitial's callback; otherwise it
        // closes at once.
        if (free) AdsManager.showMealSavedInterstitial(context) { onDismiss() } else onDismiss()
    }

    // usePlatformDefaultWidth false lets the Surface fill the whole screen.
    Dialog(onDismissRequest = ::close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = ::close, content = ScreenIcons.chevronLeftIcon)
                    Text(text(lang, "meal_scan_title"), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(textFormat(lang, "scans_remaining", "remaining" to quota.remaining, "limit" to quota.limit), style = MaterialTheme.typography.labelMedium)
                }
                // periodLabel is itself a text key, translated before it is formatted in.
                Text(textFormat(lang, "ai_scans_remaining", "remaining" to quota.remaining, "limit" to quota.limit, "period" to text(lang, quota.periodLabel)), color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (free) TextButton(onClick = { paywallOpen = true }) { Text(text(lang, "upgrade_for_more")) }
                Text(text(lang, "meal_scan_intro"))
                ScanPhoto(imagePath.value, lang)
                Text(text(lang, "saved_photo_resize"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) launchCamera()
                        else cameraPermission.launch(Manifest.permission.CAMERA)
                    }, modifier = Modifier.weight(1f)) { Text(text(lang, "camera")) }
                    OutlinedButton(onClick = { pickImage.launch("image/*") }, modifier = Modifier.weight(1f)) { Text(text(lang, "gallery")) }
                }
                // The hint is only sent with the next analysis and is not passed to scanRecordOf.
                OutlinedTextField(value = hint, onValueChange = { hint = it }, modifier = Modifier.fillMaxWidth(), label = { Text(text(lang, "optional_hint")) }, placeholder = { Text(text(lang, "hint_example")) })
                Button(onClick = ::analyze, enabled = !analyzing, modifier = Modifier.fillMaxWidth()) {
                    Text(text(lang, if (items.value.isEmpty()) "analyze_photo" else "analyze_again"))
                }
                if (analyzing) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        Text(text(lang, "analyzing_meal"))
                    }
                    if (free) {
                        Text(text(lang, "sponsored_while_analyzing"), style = MaterialTheme.typography.labelSmall)
                        FreeScanBannerAd()
                    }
                }
                // Errors share this single message slot, and a new one replaces the old.
                message?.let { shown ->
                    Text(shown, color = MaterialTheme.colorScheme.error)
                    // Recognised by comparing with the translated text, so both quota paths must
                    // keep using the quota_used key for this button to show.
                    if (shown == text(lang, "quota_used")) Button(onClick = { paywallOpen = true }) { Text(text(lang, "upgrade_more_scans")) }
                }
                if (items.value.isNotEmpty()) {
                    Text(text(lang, "detected_foods"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(textFormat(lang, "ai_confidence", "value" to (overallConfidence.doubleValue * 100).roundToInt()))
                    Text(text(lang, "ai_estimate_note"), style = MaterialTheme.typography.bodySmall)
                    items.value.forEachIndexed { index, item ->
                        key(item.id) {
                            // The card receives the screen's state holders themselves rather than
                            // their current values.
                            Card(Modifier.fillMaxWidth()) { with(EditableScanItemContent(item, index, lang, vm, items, scanId, imagePath, overallConfidence)) { invoke() } }
                        }
                    }
                    MealTotalCard(items.value, lang)
                    Text(text(lang, "choose_meal"), fontWeight = FontWeight.SemiBold)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Chip labels use the lower-cased enum name as the text key.
                        MealType.entries.forEach { type ->
                            FilterChip(selected = meal == type, onClick = { meal = type }, label = { Text(text(lang, type.name.lowercase())) })
                        }
                    }
                    // Disabled until a meal is chosen or preselected from the reopened scan.
                    Button(onClick = { meal?.let(::saveToDiary) }, enabled = meal != null, modifier = Modifier.fillMaxWidth()) { Text(text(lang, "save_to_diary")) }
                    // Stores edits but adds nothing to the diary, and unlike close it does not
                    // discard the photo.
                    OutlinedButton(onClick = { storeEdits(); onDismiss() }, modifier = Modifier.fillMaxWidth()) { Text(text(lang, "check_only")) }
                    Text(text(lang, "meal_disclaimer"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
    // Composed outside the scan dialog's content while paywallOpen is true; closing it leaves the
    // scan's state as it was.
    if (paywallOpen) PaywallDialog(vm) { paywallOpen = false }
}

@Composable
private fun ScanPhoto(path: String?, lang: AppLanguage) {
    // Decoded once per path and again only when the path changes; a missing or unreadable file
    // gives null and the camera icon instead.
    val bitmap = remember(path) { path?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    Box(Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(16.dp)).background(CalovixColors.Teal), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap, text(lang, "meal_photo"), Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else ScreenIcons.whiteCameraIcon()
    }
}

@Composable
private fun MealTotalCard(items: List<EditableScanItem>, lang: AppLanguage) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text(lang, "meal_total"), fontWeight = FontWeight.Bold)
            // Calories are summed and rounded to whole kcal, so items of 120.4 and 80.3 show 201
            // kcal; the macro sums go through oneDecimal.
            Text("${items.sumOf { it.calories }.roundToInt()} kcal • ${text(lang, "protein")} ${oneDecimal(items.sumOf { it.protein })} g • ${text(lang, "carbs")} ${oneDecimal(items.sumOf { it.carbs })} g • ${text(lang, "fat")} ${oneDecimal(items.sumOf { it.fat })} g")
            Text(text(lang, "calovix_estimate"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// The diary entry keeps the edited portion as one serving, so its values are the item's as shown.
private fun scanFoodItem(item: EditableScanItem, lang: AppLanguage) = FoodItem(
    id = "scan_${item.id}", name = item.name.ifBlank { text(lang, "unknown_food") }, brand = text(lang, "calovix_estimate"),
    servingLabel = "${gramsLabel(item.grams)} g", servingGrams = item.grams, calories = item.calories, protein = item.protein,
    carbs = item.carbs, fat = item.fat, fiber = item.fiber, sugar = item.sugars, starch = item.starches,
    saturatedFat = item.saturatedFat, transFat = item.transFat, unsaturatedFat = item.unsaturatedFat, waterMl = item.foodWaterMl, verified = false
)

/**
 * Decodes at the largest power-of-two sample that still leaves the longer side at least 1024 px,
 * then scales so it is at most 1024 keeping the aspect ratio. Null when the data is no image.
 */
private fun saveResizedPhoto(context: Context, id: String, open: () -> InputStream?): String? {
    // The first pass reads only the size and allocates no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A null stream leaves the sizes unset, which the next check rejects.
    open()?.use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sample = 1
    // For 4000 by 3000, 4000/2 = 2000 passes and 4000/4 = 1000 fails, so sample is 2; an 800 px
    // image keeps sample 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) sample *= 2
    // Opened again because the bounds pass consumed the first stream.
    val decoded = open()?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) } ?: return null
    // Capped at 1.0 so small photos are not enlarged: a 2000 by 1500 decode gets 1024/2000 = 0.512
    // and becomes 1024 by 768, while 800 by 600 stays as it is.
    val scale = minOf(1.0, 1024.0 / maxOf(decoded.width, decoded.height))
    // coerceAtLeast(1) keeps a very thin image from scaling to a zero dimension, which
    // createScaledBitmap rejects.
    val scaled = Bitmap.createScaledBitmap(decoded, (decoded.width * scale).roundToInt().coerceAtLeast(1), (decoded.height * scale).roundToInt().coerceAtLeast(1), true)
    // Stored under filesDir, not the cache, so the photo lasts as long as the scan record that
    // points at it.
    val file = File(context.filesDir, "meal_scans/$id.jpg").apply { parentFile?.mkdirs() }
    // The file name is the scan id, so each scan has its own JPEG, written at quality 88.
    file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 88, it) }
    return file.path
}
