/*
 * Writes plain messages to standard output and errors to standard error.
 */
package logging

object Logger {

    fun log(message: String) {
        println(message)
    }

    fun error(message: String) {
        System.err.println(message)
    }
}
