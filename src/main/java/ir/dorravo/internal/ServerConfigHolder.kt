/*
 * Wraps one ServerConfig in the holder that ServerConfigProvider stores and returns.
 */
package ir.dorravo.internal

class ServerConfigHolder(
    val serverConfig: ServerConfig,
)
