/*
 * Carries a firmware version string together with ms, qtr and change-log text.
 */
package calvinix.lechal.pod.server_models

data class Version(val version: String, var ms: String, var qtr: String, var changeLog: String)
