/*
 * Holds a firmware lookup reply: status text, error text and a Version result.
 */
package calvinix.lechal.pod.server_models

data class FirmwareResponse(val status: String, val error: String, val result: Version)
