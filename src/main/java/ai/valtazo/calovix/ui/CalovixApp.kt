/*
 * Root Compose UI that sets the layout direction from the chosen language, shows onboarding until
 * it is finished, and then hosts the main tabbed scaffold. After onboarding it keeps the current
 * day in sync in two ways: a lifecycle observer on resume and a once-a-minute timer. It asks for
 * notification permission once when water tracking is enabled. Tab selection, the add-food overlay
 * and the scanner overlay are local remembered state. The two overlays are composed after the
 * scaffold and are opened from several screens.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.TrackingModule
import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay

@Composable
fun CalovixApp(vm: AppViewModel) {
    // Only ARABIC switches to right-to-left; every other language uses left-to-right.
    val direction =
        if (vm.preferences.language == AppLanguage.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr

    CompositionLocalProvider(LocalLayoutDirection provides direction) {
        CalovixAppContent(vm)
    }
}

@Composable
private fun CalovixAppContent(vm: AppViewModel) {
    // The early return means the rollover observer, the minute timer and the permission request
    // exist only after onboarding completes; when the flag flips, recomposition takes the main
    // branch.
    if (!vm.profile.onboardingComplete) {
        OnboardingScreen(vm = vm)
        return
    }

    // Roll the day over whenever the app comes back to the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner disposes the old observer before registering a fresh one,
    // and onDispose keeps the observer from outliving this composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Passes true here, while the minute timer relies on the parameter's default.
                vm.rolloverToTodayIfNeeded(true)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Check once a minute whether the day has changed while the app stays open.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect leaves composition, which cancels the coroutine at
        // its delay; keying on Unit stops recompositions from restarting the timer.
        while (true) {
            delay(60_000L)
            vm.rolloverToTodayIfNeeded()
        }
    }

    // When permission is granted, a water reminder is attempted right away.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        vm.markNotificationPermissionPrompted()
        if (granted) vm.maybeSendSmartWaterReminder()
    }

    // Re-runs when the module set changes, so enabling water tracking later still triggers the
    // prompt then.
    LaunchedEffect(vm.profile.onboardingComplete, vm.preferences.trackingModules) {
        // POST_NOTIFICATIONS is a runtime permission from API 33 on, so older devices skip the
        // prompt entirely.
        if (Build.VERSION.SDK_INT >= 33 && vm.preferences.trackingModules.contains(TrackingModule.WATER) && !vm.notificationPermissionPrompted()) {
            // Marked before launching, so a key change before the result arrives cannot open a
            // second dialog.
            vm.markNotificationPermissionPrompted()
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Plain remember is used, so these values reset, for example to HOME, when the activity is
    // recreated.
    var tab by remember { mutableStateOf(AppTab.HOME) }
    // A non-null meal type opens the add-food overlay for that meal; null hides it.
    var addMeal by remember { mutableStateOf<MealType?>(null) }
    var scannerOpen by remember { mutableStateOf(false) }
    val lang = vm.preferences.language

    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarItem(selected = tab == AppTab.HOME, onClick = { vm.rolloverToTodayIfNeeded(true); tab = AppTab.HOME }, icon = { Icon(Icons.Filled.Home, null) }, label = { Text(text(lang, "home")) })
                NavigationBarItem(selected = tab == AppTab.DIARY, onClick = { tab = AppTab.DIARY }, icon = { Icon(Icons.Filled.Fastfood, null) }, label = { Text(text(lang, "diary")) })
                // Scan opens the scanner overlay instead of changing tab, so this item never
                // appears selected and the SCAN branch below renders nothing.
                NavigationBarItem(selected = tab == AppTab.SCAN, onClick = { scannerOpen = true }, icon = { Icon(Icons.Filled.QrCodeScanner, null) }, label = { Text(text(lang, "scan")) })
                NavigationBarItem(selected = tab == AppTab.PROGRESS, onClick = { tab = AppTab.PROGRESS }, icon = { Icon(Icons.Filled.BarChart, null) }, label = { Text(text(lang, "progress")) })
                NavigationBarItem(selected = tab == AppTab.PROFILE, onClick = { tab = AppTab.PROFILE }, icon = { Icon(Icons.Filled.Person, null) }, label = { Text(text(lang, "profile")) })
            }
        }
    ) { inner ->
        when(tab) {
            // Padding with the scaffold insets keeps screen content clear of the bottom bar.
            AppTab.HOME -> HomeScreen(vm, Modifier.padding(inner), onScan = { scannerOpen = true }, onAddMeal = { addMeal = it }, onProfile = { tab = AppTab.PROFILE })
            AppTab.DIARY -> DiaryScreen(vm, Modifier.padding(inner), onAddMeal = { addMeal = it })
            AppTab.SCAN -> {}
            AppTab.PROGRESS -> ProgressScreen(vm, Modifier.padding(inner), onBack = { vm.rolloverToTodayIfNeeded(true); tab = AppTab.HOME })
            AppTab.PROFILE -> ProfileScreen(vm, Modifier.padding(inner), onBack = { vm.rolloverToTodayIfNeeded(true); tab = AppTab.HOME })
        }
    }

    // Scanning from the add-food screen closes it first and then opens the scanner, so the two
    // overlays are swapped rather than stacked.
    addMeal?.let { type -> AddFoodScreen(vm, type, onScan = { addMeal = null; scannerOpen = true }, onDismiss = { addMeal = null }) }
    if (scannerOpen) MealPhotoScanScreen(vm, null, onDismiss = { scannerOpen = false })
}
