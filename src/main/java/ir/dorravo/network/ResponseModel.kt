package ir.dorravo.network

/**
 * The answer to an engagement post: the id the server gave this user.
 */
data class ResponseModel(val userId: String?)
