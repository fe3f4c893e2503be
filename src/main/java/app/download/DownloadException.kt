/*
 * An IOException for download failures that only code in this module can construct.
 */
package app.download

import java.io.IOException

class DownloadException internal constructor(
    message: String
    , cause: Throwable? = null) : IOException(message, cause)
