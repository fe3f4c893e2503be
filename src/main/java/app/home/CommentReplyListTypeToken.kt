/*
 * Gives Gson the generic type of a nullable list of nullable comment replies.
 */
package app.home

import com.google.gson.reflect.TypeToken
import com.tordaro.install.data.CommentReplyData

class CommentReplyListTypeToken : TypeToken<List<CommentReplyData?>?>()
