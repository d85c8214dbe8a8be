package resources

/**
 * The viewer's resource ids under the names its models use. Each entry points at the resource
 * that holds its text.
 */
object ChatStrings {

    object StringResIds {
        /** The message of an API error that brings none of its own. */
        const val retrofit_error_default_message = R.string.shopping_live_error_temporary

        const val message_type_unknown = R.string.shopping_live_error_temporary
    }
}
