package ai.valtazo.calovix.services

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AiQuota
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.fetchRemoteQuota
import ai.valtazo.calovix.reportStartup
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(100)
        }
        fail("condition not met in 10 s")
    }

    private fun recordedErrors(marker: String): Int {
        val items = apiRequest("/v1/recorded?path=/v1/errors").json!!.getJSONArray("items")
        return (0 until items.length()).count { i ->
            items.getJSONObject(i).let { it.getString("source") == "uncaught_exception" && marker in it.getString("message") }
        }
    }

    @Test fun crashIsKeptThenReportedOnceOnNextStart() {
        val marker = "crash-${UUID.randomUUID()}"
        // CalovixApplication installed the handler when Robolectric created the application.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException(marker))
        assertTrue(marker in AppRepository(app).pendingCrash().orEmpty())
        val vm = AppViewModel(app)
        waitFor { recordedErrors(marker) == 1 && vm.repo.pendingCrash() == null }
        runBlocking { reportStartup(app, vm) }
        assertEquals(1, recordedErrors(marker))
    }

    @Test fun waterReminderOnceADayUnderSixtyPercentAfterTwoMeals() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val vm = AppViewModel(app)
        val food = FoodItem("t", "Test", calories = 100.0, protein = 1.0, carbs = 1.0, fat = 1.0)
        vm.addFood(food, MealType.BREAKFAST, 1.0)       // one meal: the coach is not active yet
        vm.addWater(1200)                               // 60 % of the default 2000 ml goal
        vm.addFood(food, MealType.LUNCH, 1.0)
        assertEquals(0, notifications.size())
        vm.addWater(-1)
        vm.addFood(food, MealType.DINNER, 1.0)
        vm.addFood(food, MealType.SNACKS, 1.0)
        assertEquals(1, notifications.size())
        assertTrue("1199 ml" in shadowOf(notifications.allNotifications.single()).contentText.toString())
    }

    @Test fun quotaFallsBackToLocalCountWhenServerIsDown() {
        val saved = System.getProperty("calovix.api.base")
        System.setProperty("calovix.api.base", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            AppRepository(app).saveAiUsageTimestamps(listOf(System.currentTimeMillis()))
            val vm = AppViewModel(app)
            assertNull(runBlocking { fetchRemoteQuota(vm) })
            assertEquals(AiQuota(1, 7, "this_week"), vm.aiQuota())
        } finally {
            if (saved == null) System.clearProperty("calovix.api.base") else System.setProperty("calovix.api.base", saved)
        }
    }

    @Test fun billingUnavailableGrantsNothingWhilePurchasedProductSetsTier() {
        val vm = AppViewModel(app)
        val seen = mutableListOf<Purchase>()
        val billing = BillingManager(app) { seen += it; vm.applyPurchase(it) }
        billing.connect()
        waitFor { billing.status == "billing_unavailable" }
        billing.restore()
        assertEquals(0, seen.size)
        assertTrue(billing.prices.isEmpty())
        assertEquals(SubscriptionTier.FREE, vm.effectiveTier)
        billing.close()

        fun purchase(state: Int) = Purchase("""{"productId":"calovix_premium_plus_yearly","purchaseState":$state,"purchaseToken":"tok"}""", "sig")
        vm.applyPurchase(purchase(4))                   // pending: not granted
        assertEquals(SubscriptionTier.FREE, vm.effectiveTier)
        vm.applyPurchase(purchase(1))
        assertEquals(SubscriptionTier.YEARLY, vm.effectiveTier)
    }
}
