package brasaria.android.channels.Google;

import brasaria.android.pay.Brasaria_Handler;

/** The Google requests' handler: the SDK's Brasaria_Handler, under the name the Google classes use. */
public class Brasaria_Google_Handler extends Brasaria_Handler {
}
