package result

/** A live page's result; the live view model keeps a default one for messages. */
class ShoppingLiveResult
