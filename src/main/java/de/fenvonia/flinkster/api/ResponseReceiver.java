package de.fenvonia.flinkster.api;

import android.content.BroadcastReceiver;

/**
 * Receives the local broadcast that HAL3Client sends for one request id, with the extras
 * REQUEST_SUCCEEDED and RESULT, or REQUEST_FAILED and RESULT_ERROR.
 */
public abstract class ResponseReceiver extends BroadcastReceiver {
}
