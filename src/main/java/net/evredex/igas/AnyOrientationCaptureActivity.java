/*
 * Subclass of the barcode scanner's capture activity that adds no behavior.
 */
package net.evredex.igas;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity{

}
