/*
 * Two IOException subtypes that callers can catch apart from other I/O errors.
 */
package com.renleren.common.utils

import java.io.IOException

object NetworkingUtils {
    class ServerUnavailableException(message: String? = null) : IOException(message)

    class NotConnectedException(message: String? = null) : IOException(message)
}
