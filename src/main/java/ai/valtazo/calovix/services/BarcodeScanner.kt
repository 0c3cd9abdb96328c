/*
 * Starts the Google Play services code scanner for EAN-13, EAN-8, UPC-A, UPC-E and Code 128
 * barcodes with auto-zoom, and reports the result through two callbacks. A readable value goes to
 * onResult. Blank values, cancellation and failures all go to onError.
 */
package ai.valtazo.calovix.services

import android.app.Activity
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

object BarcodeScanner {

    fun start(
        activity: Activity,
        onResult: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E,
                Barcode.FORMAT_CODE_128
            )
            .enableAutoZoom()
            .build()

        val scanner = GmsBarcodeScanning.getClient(activity, options)

        scanner.startScan()
            .addOnSuccessListener { barcode ->
                val value = barcode.rawValue
                // A null or blank raw value counts as an error, so onResult never receives an
                // empty string.
                if (value.isNullOrBlank()) {
                    onError("No barcode value was detected.")
                } else {
                    onResult(value)
                }
            }
            .addOnCanceledListener {
                // Cancellation also goes through onError, so callers can tell it apart only by the
                // message.
                onError("Scan cancelled.")
            }
            .addOnFailureListener { exception ->
                onError(exception.message ?: "Barcode scanner failed.")
            }
    }
}
