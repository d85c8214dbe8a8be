/*
 * Gathers Android resource ids into nested groups by kind and use. Each entry is a compile-time
 * Int id, not the text, colour or size itself, so a caller still resolves it through a Context's
 * resources. Several names in different groups point at one resource; for example, price_format
 * sits under priceFormat, quantityPriceFormat, totalPriceFormat and string.price_format, so
 * editing that resource changes every place that uses any of those names. Nothing here holds
 * state.
 */
package resources

/**
 * The viewer's resource ids under the names its models use. Each entry points at the resource
 * that holds its text.
 */
object ChatStrings {

    /**
     * Mixes error, dialog, price, playback speed, accessibility and alarm texts; every entry is a
     * string id.
     */
    object StringResIds {
        /** The message of an API error that brings none of its own. */
        const val retrofit_error_default_message = R.string.shopping_live_error_temporary

        /** The message that asks the user to log in before a job that needs it. */
        const val loginRequired = R.string.login_required_message

        /** Shown in a short clip's product list while it has no products. */
        const val placeholder = R.string.short_clip_product_placeholder

        /** Asked of the user when a job is tapped while another dialog is on screen. */
        const val alertMessage = R.string.dialog_showing_message

        /**
         * Has the same id as retrofit_error_default_message, so both read the one temporary error
         * text; giving either its own wording needs a new resource, not an edit to the shared one.
         */
        const val message_type_unknown = R.string.shopping_live_error_temporary

        /** Shown when the live switches to low latency. */
        const val lowLatencyMessage = R.string.shopping_live_viewer_low_latency_message
        /**
         * The screen-reader texts of the play control while selected and while not; a caller picks
         * one by the control's state.
         */
        const val playControlSelected = R.string.accessibility_play_control_selected
        const val playControlUnselected = R.string.accessibility_play_control_unselected

        /** A contents item's viewer count, and the text of a short clip nobody has watched yet. */
        const val VIEWER_COUNT_TEXT = R.string.contents_viewer_count
        const val ZERO_VIEWER_TEXT = R.string.contents_zero_viewer

        /** The contents layer's way back to the viewer: to a playable broadcast, or to the one it came from. */
        const val playableReturnLabel = R.string.contents_return_to_playing
        const val defaultReturnLabel = R.string.contents_return_to_live

        /** A web page asked for without an address. */
        const val invalid_url = R.string.invalid_url

        /** The benefit line of a live whose only benefit is in its chat notices. */
        const val noticeBenefitText = R.string.notice_benefit_text

        /** The watch rewards of a live, listed in one sentence. */
        const val rewardNamesFormat = R.string.reward_names_format

        /** A product's price: the formatted number, or 0 when it has none. */
        const val priceFormat = R.string.price_format
        /**
         * Also price_format, so a quantity's price and a single price are always worded alike.
         */
        const val quantityPriceFormat = R.string.price_format

        /** The option sheet's total: how many items, and what they cost. */
        const val productCountFormat = R.string.product_count_format
        /**
         * price_format once more, next to productCountFormat, which gives the item count on the
         * same total line.
         */
        const val totalPriceFormat = R.string.price_format
        /**
         * The same price_zero_text that string.price_zero_text names.
         */
        const val freePriceText = R.string.price_zero_text
        /**
         * The same rental_price_prefix that string.rental_price_prefix names.
         */
        const val monthlyExposeLabel = R.string.rental_price_prefix

        /**
         * One label id for each of the three playback speeds.
         */
        const val SPEED_100_LABEL = R.string.playback_speed_100
        const val SPEED_150_LABEL = R.string.playback_speed_150
        const val SPEED_200_LABEL = R.string.playback_speed_200

        /** The option rows of the live More sheet, as screen readers say them. */
        const val DOLBY_VISION = R.string.quality_dolby_vision
        /**
         * The action rows and notice rows each come as a description, a label and a label with
         * text; QUALITY_PREFIX and OPTION_PREFIX are the texts put before a row's value.
         */
        const val ACTION_DESCRIPTION = R.string.a11y_action_description
        const val ACTION_LABEL = R.string.a11y_action_label
        const val QUALITY_PREFIX = R.string.a11y_quality_prefix
        const val ACTION_WITH_TEXT_LABEL = R.string.a11y_action_with_text_label
        const val NOTICE_DESCRIPTION = R.string.a11y_notice_description
        const val NOTICE_LABEL = R.string.a11y_notice_label
        const val OPTION_PREFIX = R.string.a11y_option_prefix
        const val NOTICE_WITH_TEXT_LABEL = R.string.a11y_notice_with_text_label
        /**
         * Titles of the default option row and the original option row.
         */
        const val DEFAULT_OPTION_TITLE = R.string.option_default_title
        const val ORIGINAL_OPTION_TITLE = R.string.option_original_title

        /** The alarm dialogs: the notification permission, news subscription and device settings. */
        const val alarm_permission_message = R.string.alarm_permission_message
        /**
         * The subscription dialog's title, description, option and confirm texts, followed by the
         * settings shortcut text.
         */
        const val notification_subscribe_title = R.string.notification_subscribe_title
        const val notification_subscribe_description = R.string.notification_subscribe_description
        const val notification_subscribe_option = R.string.notification_subscribe_option
        const val notification_subscribe_confirm = R.string.notification_subscribe_confirm
        const val notification_setting_shortcut = R.string.notification_setting_shortcut

        /** The replay's promotion (event) button, as screen readers say it. */
        const val promotionContentDescription = R.string.promotion_button_description
        /**
         * The hint spoken with promotionContentDescription.
         */
        const val promotionAccessibilityLabel = R.string.promotion_button_hint

        /** The replay's user action buttons, as screen readers say them. */
        const val likeCountDescription = R.string.like_count_description
        /**
         * Each button has a description and a click hint, paired for like, FAQ and profile.
         */
        const val likeRoleDescription = R.string.like_click_hint
        const val faqDescription = R.string.faq_description
        const val faqRoleDescription = R.string.faq_click_hint
        const val profileDescription = R.string.profile_description
        const val profileRoleDescription = R.string.profile_click_hint
    }

    /** The replay's user action buttons' margins. */
    object DimenResIds {
        /**
         * Dimension ids, turned into pixels through the resources before a layout uses them.
         */
        const val userActionMarginEnd = R.dimen.user_action_end_margin
        const val userActionMarginBottom = R.dimen.user_action_bottom_margin
        const val seekBarHorizontalPadding = R.dimen.seek_bar_horizontal_padding
    }

    /** The mark of a checked option row. */
    /** The layouts of the external product items, which are their list view types. */
    /** Toast types of the viewer's toasts: the low-latency toast shows its own text (ToastMessage.TYPE_NONE). */
    object ToastTypes {
        /**
         * The only entry in ChatStrings that is a plain number instead of a resource id, so it
         * must equal the toast type value that its reader compares against.
         */
        const val lowLatency = 0
    }

    /** The quantity field of the option sheet's rows. */
    object IdResIds {
        /**
         * A view id, looked up on each option row; it is not a string id.
         */
        const val optionEditText = R.id.optionEditText
    }

    /**
     * Layout ids serve as the view types, and because resource ids are unique, the two item kinds
     * can never share a type.
     */
    object ViewType {
        const val EXTERNAL_PRODUCT = R.layout.external_product_item
        const val EXTERNAL_PRODUCT_BANNER = R.layout.external_product_banner
    }

    object DrawableResIds {
        /** The contents item's badge when its broadcast has no animated one. */
        const val DEFAULT_BADGE_ICON = R.drawable.contents_badge_default

        /** The option sheet's group rows: the line between values and the group's state marks. */
        const val optionDivider = R.drawable.option_divider
        /**
         * One mark for each group state (disabled, unselected and selected), so a caller shows
         * exactly one of the three.
         */
        const val optionDisabled = R.drawable.option_state_disabled
        const val optionUnselected = R.drawable.option_state_unselected
        const val optionSelected = R.drawable.option_state_selected

        /** The picture of the device notification setting dialog. */
        const val notification_setting_image = R.drawable.notification_setting_image

        /** A channel profile's image until it loads, or when it fails. */
        const val profilePlaceholder = R.drawable.profile_placeholder
    }

    object AndCondition {
        const val CHECKED_ICON = R.drawable.shopping_live_ic_check
    }

    /** The titles of the modal web pages that a web plugin opens. */
    object Ids {
        /**
         * String ids for the purchase and cart modal titles; the cart title comes from the
         * cartLabel resource.
         */
        const val purchase = R.string.purchase_title
        const val cart = R.string.cartLabel

        /** The replay's promotion button sits below this view while no heads-up notice shows. */
        const val promotionTopAnchor = R.id.promotion_top_anchor
    }

    /**
     * Holds string ids again, and StringResIds also names some of the same resources:
     * price_format, price_zero_text and rental_price_prefix.
     */
    object string {
        /** A watch-time reward: minutes to watch, then the points it gives. */
        const val reward_duration_time_format = R.string.reward_duration_time_format
        /**
         * The minutes-only duration text, next to the time-and-points form above.
         */
        const val reward_duration_minutes_format = R.string.reward_duration_minutes_format

        /** A product's price texts and the label in front of a rental product's name. */
        const val price_format = R.string.price_format
        const val price_zero_text = R.string.price_zero_text
        const val rental_price_prefix = R.string.rental_price_prefix
        const val rental_label = R.string.rental_label

        /** The note under a channel's subscription info. */
        const val SUBSCRIBE_INFO_NOTE = R.string.subscribe_info_note
    }

    /** The icons in front of a product's name. */
    object drawable {
        const val ic_live_discount = R.drawable.badge_live_discount
    }

    /**
     * Despite "Text" in their names, both entries are drawable ids (badge images), not strings.
     */
    object Flags {
        const val firstFlagText = R.drawable.badge_new
        const val loungeFlagText = R.drawable.badge_lounge
    }

    /** The colours a random chat effect picks from. */
    object color {
        /**
         * Colour ids that are resolved through the resources before use; rental_label_color is
         * grouped here as well.
         */
        const val errorColor = R.color.chat_error
        const val playColor = R.color.chat_play
        const val messageColor = R.color.chat_message
        const val rental_label_color = R.color.rental_label
    }

    object ColorDefaults {
        /** A text link without a colour of its own. */
        const val DEFAULT_TEXT_COLOR = R.color.text_0084FF
    }

    /** The icon of a web modal's header that brings none of its own. */
    object icon {
        const val defaultModal = R.drawable.ic_modal_default
    }

    /** The title text appearances of a web modal's header, default and full height. */
    object title {
        /**
         * Style ids, applied as text appearances rather than read as text.
         */
        const val defaultModal = R.style.semibold_small_medium
        const val fullModal = R.style.full_modal_title

        /** The header text shown once after an external product's page has loaded. */
        const val initialGuide = R.string.modal_initial_guide_title
    }

    /**
     * An array id; the effects are read from the array resource, not listed here.
     */
    object AnimationResource {
        /** The like effects of a live that brings none of its own. */
        const val defaultLikeEffects = R.array.default_like_effects
    }

    /**
     * Shares quality_dolby_vision with StringResIds.DOLBY_VISION, so the quality label and its
     * screen-reader row read the same text.
     */
    object DolbyVision {
        /** The quality flag (and label) of a Dolby Vision track. */
        const val DOLBY_VISION_LABEL = R.string.quality_dolby_vision
    }

    /* The base view component's dialogs: error title, certification, storage permission. */
    const val error_dialog_title = R.string.error_dialog_title
    /**
     * These string ids sit on ChatStrings itself, outside any group, and are read as
     * ChatStrings.certification_required_message and so on.
     */
    const val certification_required_message = R.string.certification_required_message
    /**
     * The service name to use when an external service gives none.
     */
    const val external_service_name_default = R.string.external_service_name_default
    const val please_react_access = R.string.please_react_access
    const val storage_access = R.string.storage_access
}
