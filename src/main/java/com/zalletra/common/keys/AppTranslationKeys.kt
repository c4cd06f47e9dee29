/*
 * Holds string keys, as compile-time constants on one singleton object, that other code passes to
 * its translation lookup to fetch localized labels; nothing here does the lookup or keeps any
 * state. Each value is the exact key text, so its spelling and letter case decide which entry is
 * fetched, while the constant's name only matters to callers at compile time. Because every member
 * is a const val, Kotlin inlines the value at each use site, so changing a value needs dependents
 * recompiled, and the keys can appear in when branches and annotations. The banner sections group
 * keys only loosely, and some keys share or nearly share a value.
 */
package com.zalletra.common.keys

/**
 * Translation keys used to look up localized labels.
 */
object AppTranslationKeys {
  // ═══════════════════════════════════════════════════════════════
  // Navigation & Home
  // ═══════════════════════════════════════════════════════════════
  const val ADMINISTRATION = "Label_wdaa_administration"
  /**
   * Values don't follow one pattern, so no key can be built from its constant name by a fixed
   * rule. For example, CURRENT_STAYS maps to "Current_stays" while SETTINGS maps to
   * "Label_wdaa_settings". Some values start with capital "Label_wdaa_", some with lower-case
   * "label_wdaa_", and some have no prefix at all.
   */
  const val CURRENT_STAYS = "Current_stays"
  const val PREVIOUS_STAYS = "Previous_stays"
  const val POI = "Label_wdaa_poi"
  const val SETTINGS = "Label_wdaa_settings"
  const val INFO = "Label_wdaa_info"
  /**
   * The value is a bare lower-case word with no prefix, unlike most of its neighbours in this
   * section.
   */
  const val DIRECTOR = "director"
  const val CHANGE_CITY = "Label_wdaa_change_city"
  const val CHANGE_MEMBER = "Label_wdaa_home_change_member"
  const val SELECT_MEMBER = "Label_wdaa_select_member"
  const val CHOOSE_A_MEMBER = "Label_wdaa_settings_chooseamember"
  /**
   * The value of NEW_PIN starts with a capital L and the value of CHOOSE_PIN_CODE with a
   * lower-case l. Copying one key's prefix onto the other would therefore produce a different key
   * string.
   */
  const val NEW_PIN = "Label_wdaa_settings_insertnewpin"
  const val CHOOSE_PIN_CODE = "label_wdaa_choose_a_pin"
  /**
   * Go by the value rather than the name. This constant fetches the "save_data" entry, so whatever
   * text that entry holds is what callers get here.
   */
  const val PIN_CODE_FAILS = "label_wdaa_save_data"
  const val SELECT_PROFILE_AND_CITY = "Label_wdaa_select_profile_and_city"
  const val POPUP_SWITCH_MEMBER = "Label_wdaa_popup_switch_group_member"
  const val CHANGE_PARTNER = "Label_wdaa_change_partner"
  const val CHOOSE_A_PARTNER = "Label_wdaa_choose_a_partner"
  /**
   * The value is spelled "checking" where the constant name says CHECKIN. The string must stay
   * exactly as written for the same entry to be found.
   */
  const val ONBOARDING_CHECKIN_TITLE = "gp_onboarding_checking_title"
  /**
   * The value is a generic "service_not_available" key with no TV in it. Any other constant given
   * the same string will fetch the same text.
   */
  const val TV_NOT_AVAILABLE = "service_not_available"
  const val AUDIO = "audio"
  const val SUBTITLES = "subtitles"
  const val ACCEPT_CONTINUE = "accept_continue"
  const val LANGUAGE = "Label_wdaa_language"
  const val SELECT_LANGUAGE = "Label_wdaa_select_language"
  const val ABOUT_US = "Label_wdaa_about_us"
  const val HOTSPOT_TURN_ON = "Label_wdaa_hotspot_turn_on"
  /**
   * This is a separate key from HOTSPOT_TURN_ON, not a variant chosen from it. Each of the two
   * must be looked up on its own.
   */
  const val HOTSPOT_TURN_ON_2 = "Label_wdaa_hotspot_turn_on_2"
  const val HOTSPOT_TITLE = "Label_wdaa_hotspot_title"
  const val HOTSPOT_BOTTOM = "Label_wdaa_hotspot_bottom"
  const val HOTSPOT_ON_NAME = "Label_wdaa_hotspot_on_name"
  const val HOTSPOT_ON_PASS = "Label_wdaa_hotspot_on_pass"
  /**
   * The value sits under the settings prefix even though the constant is named plainly CHANGE.
   */
  const val CHANGE = "Label_wdaa_settings_change"

  // ═══════════════════════════════════════════════════════════════
  // Common
  // ═══════════════════════════════════════════════════════════════
  const val OPEN = "Label_wdaa_open"
  const val YES = "Label_wdaa_yes"
  const val NO = "Label_wdaa_no"
  const val UPDATE = "Label_wdaa_update"
  /**
   * The value is the single capitalized word "Add", with no prefix. Kotlin string equality is
   * case-sensitive, so "add" would be a different key.
   */
  const val ADD = "Add"
  /**
   * Go by the value: DOWNLOAD fetches the "update_now" entry, not one whose key mentions
   * downloading.
   */
  const val DOWNLOAD = "Label_wdaa_update_now"
  const val NEW_POINT = "Label_wdaa_new_point_of_interest"
  const val LATER = "Label_wdaa_later"
  /**
   * The value keeps a capital G inside it, "Label_wdaa_Go", and must be matched with that casing.
   */
  const val GO = "Label_wdaa_Go"
  const val ESTIMATED_TIME = "estimated_time"
  const val DISTANCE = "Label_wdaa_distance"
  const val TOTAL = "Label_wdaa_total"
  const val UPDATE_ALL = "Label_wdaa_update_all"
  const val IMPERIAL = "Label_wdaa_imperial"
  const val METRIC = "Label_wdaa_metric"
  const val DESTINATION_NOT_ON_THE_LIST = "Label_wdaa_destination_not_on_the_list"
  const val CONTINUE = "label_wdaa_continue"
  const val SAVE = "Label_wdaa_save"
  const val SUBMIT = "Label_wdaa_submit"
  /**
   * The value is fully upper case, the same text as the constant name. It is one of several keys
   * here written that way.
   */
  const val VALIDATE = "VALIDATE"
  const val RETRY = "retry"
  const val OPTIONAL = "optional"
  const val COMPLETED = "Label_wdaa_completed"
  const val CANCELED = "Label_wdaa_canceled"
  /**
   * The value is spelled "unvailable". Renaming the constant is free, but editing this string
   * changes which entry is fetched.
   */
  const val UNAVAILABLE = "Label_wdaa_unvailable"
  const val UNEXPECTED_ERROR_TRY_LATER = "Label_wdaa_error_occurred_try_later"
  const val SERVER_CONNECTION_FAILED = "server_connection_failed"
  const val NOTHING_TO_SHOW = "Nothing_to_show"
  const val REQUIRED_FIELDS = "label_wdaa_required_fields"
  /**
   * The constant name has a BTN_ prefix, but the value is the plain word "Details".
   */
  const val BTN_DETAILS = "Details"
  /**
   * COUNTRY is "label_wdaa_country" and FORM_COUNTRY further down is "Label_wdaa_country". The two
   * differ only in the case of the first letter, so as Kotlin strings they are distinct keys.
   */
  const val COUNTRY = "label_wdaa_country"
  const val YESTERDAY = "yesterday"

  // ═══════════════════════════════════════════════════════════════
  // City / Welcome
  // ═══════════════════════════════════════════════════════════════
  const val FORM_SUITE = "Label_wdaa_suite"
  const val WELCOME_PERSON = "Label_wdaa_welcome_person"
  const val LOADING = "Label_wdaa_loading"
  const val TOMORROW = "tomorrow"
  const val TODAY = "today"
  /**
   * The value uses the same "ocasion" spelling as the constant name, so both must be kept as
   * written.
   */
  const val FORM_YOUR_SPECIAL_OCASION = "Label_wdaa_form_your_special_ocasion"
  const val FORM_LUGGAGE_QTY = "Label_wdaa_luggage_qty"
  const val FORM_PROMO_CODE = "Label_wdaa_promo_code"
  const val CLEAR = "clear"
  /**
   * WAIT_CLEARING sits next to CLEAR, but the two are independent keys with no link between them
   * in this object.
   */
  const val WAIT_CLEARING = "wait_clearing"

  // ═══════════════════════════════════════════════════════════════
  // Rating
  // ═══════════════════════════════════════════════════════════════
  const val RATING = "label_wdaa_rating"
  /**
   * RATED is a bare lower-case word and does not share the "label_wdaa_rating" form of RATING just
   * above it.
   */
  const val RATED = "rated"
  const val FEEDBACK_SENT = "label_wdaa_feedback_sent"
  const val FEEDBACK = "label_wdaa_feedback"
  const val FEEDBACK_HINT = "label_wdaa_feedback_hint"
  const val FEEDBACK_SURVEY = "label_wdaa_feedback_survey"
  /**
   * These three feedback keys carry an extra "_gp_" segment after the usual prefix, which the
   * other feedback keys lack.
   */
  const val FEEDBACK_DID_YOU_LIKE = "Label_wdaa_gp_feedback_did_you_like"
  const val FEEDBACK_LEAVE_COMMENT = "Label_wdaa_gp_feedback_leave_comment"
  const val FEEDBACK_LEAVE_COMMENT_HINT = "Label_wdaa_gp_feedback_leave_comment_hint"
  /**
   * OK is filed under Rating, but its value is the plain word "ok" with nothing in it that ties it
   * to rating.
   */
  const val OK = "ok"
  /**
   * The five rating keys are numbered 1 to 5, and there is no key ending in _0. Code that turns a
   * rating into one of these keys must start from 1.
   */
  const val FEEDBACK_RATING_1 = "Label_wdaa_feedback_rating_1"
  const val FEEDBACK_RATING_2 = "Label_wdaa_feedback_rating_2"
  const val FEEDBACK_RATING_3 = "Label_wdaa_feedback_rating_3"
  const val FEEDBACK_RATING_4 = "Label_wdaa_feedback_rating_4"
  const val FEEDBACK_RATING_5 = "Label_wdaa_feedback_rating_5"
  /**
   * INQUIRY_UNAVAILABLE and RESPOND_INQUIRY belong to the inquiry flow even though they sit in
   * this section.
   */
  const val INQUIRY_UNAVAILABLE = "Label_wdaa_inquiry_unavailable"
  const val RESPOND_INQUIRY = "Label_wdaa_respond_inquiry"

  // ═══════════════════════════════════════════════════════════════
  // Surveys
  // ═══════════════════════════════════════════════════════════════
  const val SURVEY_LOVE_TITLE = "Label_wdaa_survey_love_title"
  /**
   * The love, ok and low survey groups, and the marketplace group below, each have one title, one
   * subtitle and options 1 to 6. That makes eight keys per group, differing only in the group
   * word.
   */
  const val SURVEY_LOVE_SUBTITLE = "Label_wdaa_survey_love_subtitle"
  const val SURVEY_LOVE_OPTION_1 = "Label_wdaa_survey_love_option_1"
  const val SURVEY_LOVE_OPTION_2 = "Label_wdaa_survey_love_option_2"
  const val SURVEY_LOVE_OPTION_3 = "Label_wdaa_survey_love_option_3"
  const val SURVEY_LOVE_OPTION_4 = "Label_wdaa_survey_love_option_4"
  const val SURVEY_LOVE_OPTION_5 = "Label_wdaa_survey_love_option_5"
  const val SURVEY_LOVE_OPTION_6 = "Label_wdaa_survey_love_option_6"
  const val SURVEY_OK_TITLE = "Label_wdaa_survey_ok_title"
  const val SURVEY_OK_SUBTITLE = "Label_wdaa_survey_ok_subtitle"
  const val SURVEY_OK_OPTION_1 = "Label_wdaa_survey_ok_option_1"
  const val SURVEY_OK_OPTION_2 = "Label_wdaa_survey_ok_option_2"
  const val SURVEY_OK_OPTION_3 = "Label_wdaa_survey_ok_option_3"
  const val SURVEY_OK_OPTION_4 = "Label_wdaa_survey_ok_option_4"
  const val SURVEY_OK_OPTION_5 = "Label_wdaa_survey_ok_option_5"
  const val SURVEY_OK_OPTION_6 = "Label_wdaa_survey_ok_option_6"
  const val SURVEY_LOW_TITLE = "Label_wdaa_survey_low_title"
  const val SURVEY_LOW_SUBTITLE = "Label_wdaa_survey_low_subtitle"
  const val SURVEY_LOW_OPTION_1 = "Label_wdaa_survey_low_option_1"
  const val SURVEY_LOW_OPTION_2 = "Label_wdaa_survey_low_option_2"
  const val SURVEY_LOW_OPTION_3 = "Label_wdaa_survey_low_option_3"
  const val SURVEY_LOW_OPTION_4 = "Label_wdaa_survey_low_option_4"
  const val SURVEY_LOW_OPTION_5 = "Label_wdaa_survey_low_option_5"
  const val SURVEY_LOW_OPTION_6 = "Label_wdaa_survey_low_option_6"
  /**
   * The marketplace group uses "mkt" in its values where its constant names spell out MARKETPLACE.
   */
  const val MARKETPLACE_SURVEY_TITLE = "Label_wdaa_mkt_survey_title"
  const val MARKETPLACE_SURVEY_SUBTITLE = "Label_wdaa_mkt_survey_subtitle"
  const val MARKETPLACE_SURVEY_OPTION_1 = "Label_wdaa_mkt_survey_option_1"
  const val MARKETPLACE_SURVEY_OPTION_2 = "Label_wdaa_mkt_survey_option_2"
  const val MARKETPLACE_SURVEY_OPTION_3 = "Label_wdaa_mkt_survey_option_3"
  const val MARKETPLACE_SURVEY_OPTION_4 = "Label_wdaa_mkt_survey_option_4"
  const val MARKETPLACE_SURVEY_OPTION_5 = "Label_wdaa_mkt_survey_option_5"
  const val MARKETPLACE_SURVEY_OPTION_6 = "Label_wdaa_mkt_survey_option_6"

  // ═══════════════════════════════════════════════════════════════
  // Navigation
  // ═══════════════════════════════════════════════════════════════
  const val LOCATING = "Label_wdaa_locating"
  /**
   * LOCATING and LOADING_SUGGESTIONS both use the standard capital "Label_wdaa_" prefix.
   */
  const val LOADING_SUGGESTIONS = "Label_wdaa_loading_suggestions"

  // ═══════════════════════════════════════════════════════════════
  // Titles
  // ═══════════════════════════════════════════════════════════════
  const val BILL_TITLE = "Bill_title"
  const val CATEGORIES_TITLE = "Categories_title"
  const val RADIO_TITLE = "Radio_title"
  /**
   * TRY_LATER is "try_later", separate from UNEXPECTED_ERROR_TRY_LATER, and it is filed under
   * Titles.
   */
  const val TRY_LATER = "try_later"

  // ═══════════════════════════════════════════════════════════════
  // Favorites / My Places
  // ═══════════════════════════════════════════════════════════════
  const val WEATHER = "Label_wdaa_weather"

  // ═══════════════════════════════════════════════════════════════
  // Intro / Onboarding
  // ═══════════════════════════════════════════════════════════════
  const val GP_ONBOARDING_1 = "Label_wdaa_gp_onboarding_1"
  /**
   * The onboarding pages use keys _1 to _3 and stop there. GET_STARTED on the next line is a
   * separate key.
   */
  const val GP_ONBOARDING_2 = "Label_wdaa_gp_onboarding_2"
  const val GP_ONBOARDING_3 = "Label_wdaa_gp_onboarding_3"
  const val GET_STARTED = "Label_wdaa_get_started"

  // ═══════════════════════════════════════════════════════════════
  // Experiences
  // ═══════════════════════════════════════════════════════════════
  const val EXPERIENCES = "Label_wdaa_experiences"
  const val EXTRAS = "Label_wdaa_extras"
  const val DOWNLOADING_ROUTE_AUDIOS = "Label_wdaa_downloading_audios"
  const val DISCOUNT = "Label_wdaa_discount"
  const val AUGMENTED_REALITY = "Label_wdaa_augmented_reality"
  /**
   * The value is the bare "ar_hi" with no prefix, unlike AUGMENTED_REALITY above it.
   */
  const val AR_HI = "ar_hi"
  const val UNIT = "Label_wdaa_units"
  const val TUTORIAL = "Label_wdaa_tutorial"
  const val GET_DIRECTIONS = "Label_wdaa_get_directions"
  const val ROUTE = "route"
  /**
   * Go by the value: SELECT_POINT fetches "change_route_point".
   */
  const val SELECT_POINT = "Label_wdaa_change_route_point"
  const val EVENT_LOCATION = "Label_wdaa_event_location"
  const val SPONSORED = "Label_wdaa_sponsored"
  const val HELP_BOOK = "Label_wdaa_help_book"
  /**
   * The value is spelled "instalations" with a single l, and it must stay that way to reach the
   * same entry.
   */
  const val INSTALLATIONS = "Label_wdaa_instalations"
  const val NO_CONTENTS_AVAILABLE = "Label_wdaa_no_contents_available"

  // ═══════════════════════════════════════════════════════════════
  // Forms (Requests)
  // ═══════════════════════════════════════════════════════════════
  const val FORM_CITY = "Label_wdaa_city"
  /**
   * This section, headed Forms, also holds keys for route audio, picture downloads and the map.
   */
  const val DOWNLOAD_ROUTE_AUDIOS = "Label_wdaa_download_route_audios"
  const val DOWNLOADING_PICTURES = "Label_wdaa_downloading_pictures"
  const val MAP = "Label_wdaa_map"

  // ═══════════════════════════════════════════════════════════════
  // Navigation / Experiences
  // ═══════════════════════════════════════════════════════════════
  const val NEAR = "Label_wdaa_near"
  /**
   * SEARCH is the bare word "search" with no prefix.
   */
  const val SEARCH = "search"

  // ═══════════════════════════════════════════════════════════════
  // Common (Additional)
  // ═══════════════════════════════════════════════════════════════
  const val ADD_COMMENT = "add_comment"

  // ═══════════════════════════════════════════════════════════════
  // Contacts / Keypad
  // ═══════════════════════════════════════════════════════════════
  const val KEYPAD = "Label_wdaa_keypad"

  // ═══════════════════════════════════════════════════════════════
  // Profile / Contents
  // ═══════════════════════════════════════════════════════════════
  const val MY_PLACES = "Label_wdaa_my_places"
  const val USER_PROFILE = "Label_wdaa_user_profile"
  const val MUST_UPDATE = "Label_wdaa_must_update_contents"
  /**
   * SHOULD_UPDATE is "Label_wdaa_contents" with a trailing s, while CONTENTS further down is
   * "Label_wdaa_content" without it. Swapping one for the other changes the text fetched.
   */
  const val SHOULD_UPDATE = "Label_wdaa_contents"
  const val UPDATING_CONTENTS = "Label_wdaa_updating_contents"

  // ═══════════════════════════════════════════════════════════════
  // Maps
  // ═══════════════════════════════════════════════════════════════
  const val GO_CABIFY = "Label_wdaa_ride_with_cabify"
  const val GO_CITYMAPPER = "Label_wdaa_view_citymapper"
  /**
   * Each of these five keys names one outside ride or map service. The value for this one spells
   * that service as "gmaps".
   */
  const val GO_GOOGLE_MAPS = "Label_wdaa_ride_with_gmaps"
  const val GO_UBER = "Label_wdaa_ride_with_uber"
  const val GO_WAZE = "Label_wdaa_ride_with_waze"

  // ═══════════════════════════════════════════════════════════════
  // Requests
  // ═══════════════════════════════════════════════════════════════
  const val NO_REQUESTS = "no_requests"
  const val PREVIOUS_REQUESTS = "previous_requests"
  const val REQUEST_COMMENTS = "request_comments"
  const val YOUR_REQUEST_DETAILS = "your_request_details"
  const val CONFIRM_CANCEL_REQUEST = "confirm_cancel_request"
  /**
   * There are four request state keys: new, working, closed and canceled. Code that maps a
   * request's state to a label needs one of these for each state it shows.
   */
  const val REQUEST_STATE_NEW = "request_state_new"
  const val REQUEST_STATE_WORKING = "request_state_working"
  const val REQUEST_STATE_CLOSED = "request_state_closed"
  const val REQUEST_STATE_CANCELED = "request_state_canceled"
  /**
   * The value is "label_observations", with "label_" but no "wdaa" segment.
   */
  const val OBSERVATIONS = "label_observations"

  // ═══════════════════════════════════════════════════════════════
  // Concierge
  // ═══════════════════════════════════════════════════════════════
  const val CONCIERGE_TITLE = "Label_wdaa_concierge_screen_title"
  const val CONCIERGE_ASK_FOR_NAME = "Label_wdaa_concierge_msg_askforname"
  const val CONCIERGE_WELCOME = "Label_wdaa_concierge_msg_welcome"
  const val CONCIERGE_ASK_FOR_PHONE = "Label_wdaa_concierge_msg_askforphone"
  /**
   * CONCIERGE_ASK_FOR_PHONE_AGAIN has its own key, distinct from CONCIERGE_ASK_FOR_PHONE.
   */
  const val CONCIERGE_ASK_FOR_PHONE_AGAIN = "Label_wdaa_concierge_msg_askforphoneagain"
  const val CONCIERGE_INVALID_NAME = "Label_wdaa_concierge_msg_invalidname"
  const val CONCIERGE_INVALID_PHONE = "Label_wdaa_concierge_msg_invalidphone"
  const val CONCIERGE_MSG_HELP = "Label_wdaa_concierge_msg_help"
  /**
   * Both concierge screen keys hold a "concierge_screen_" segment, and the input hint key holds
   * "input_placeholder_text".
   */
  const val CONCIERGE_SEND = "Label_wdaa_concierge_screen_sendbutton"
  const val CONCIERGE_EDIT_HINT = "Label_wdaa_concierge_input_placeholder_text"
  const val YOUR_LOCATION = "Label_wdaa_your_location"
  const val RECEPTION = "Label_wdaa_reception"
  const val CALL = "Label_wdaa_call"
  const val CALL_TIME_EXPIRED = "Label_wdaa_call_time_expired"
  const val CHAT = "Label_chat"
  /**
   * The value keeps a capitalized final word, while JUST_CHAT_WITH_CLARICE further down uses lower
   * case in the same place. The two are therefore different keys.
   */
  const val CHAT_WITH_CLARICE = "Label_wdaa_chat_with_Clarice"
  const val CONTACTS = "Label_wdaa_contacts"
  const val ADDRESS_LABEL_HINT = "address_label_hint"
  const val ADULT_EXPLANATION = "adult_explanation"
  const val CITIZEN_ID = "citizen_id"
  const val GDPR_TITLE = "gdpr_title"
  /**
   * GDPR_URL holds the key "gdpr_url", not an address. Whatever text the translation entry has is
   * what callers receive.
   */
  const val GDPR_URL = "gdpr_url"

  // ═══════════════════════════════════════════════════════════════
  // Content access
  // ═══════════════════════════════════════════════════════════════
  const val CONTENT_OPEN = "Content_open"
  /**
   * The content access keys cover three states, open, protected and blocked, plus a separate title
   * for the blocked case.
   */
  const val CONTENT_PROTECTED = "Content_protected"
  const val CONTENT_BLOCKED = "Content_blocked"
  const val CONTENT_BLOCKED_TITLE = "Content_blocked_title"
  const val BTN_UNLOCK_CONTENT = "btn_unlock_content"
  /**
   * UNLOCK is the capitalized word "Unlock", distinct from BTN_UNLOCK_CONTENT just above it.
   */
  const val UNLOCK = "Unlock"

  // ═══════════════════════════════════════════════════════════════
  // Games
  // ═══════════════════════════════════════════════════════════════
  const val START = "Label_wdaa_game_start"
  const val TRY_AGAIN = "Label_wdaa_game_try_again"
  /**
   * PLAY is the capitalized "Play", separate from PLAY_NOW in the video section.
   */
  const val PLAY = "Play"

  // ═══════════════════════════════════════════════════════════════
  // Video / Apps
  // ═══════════════════════════════════════════════════════════════
  const val SEE_ALL = "Label_wdaa_see_all"
  const val INSTALLING_APPS_1 = "Label_wdaa_installing_apps_please_wait"
  /**
   * The two installing-apps keys are separate strings, one ending "please_wait" and one ending
   * "privacy".
   */
  const val INSTALLING_APPS_2 = "Label_wdaa_installing_apps_privacy"
  const val INFORMATIONS = "Label_wdaa_informations"
  const val GAMES = "Label_wdaa_games"

  // ═══════════════════════════════════════════════════════════════
  // Modules / Features
  // ═══════════════════════════════════════════════════════════════
  const val GUESTS = "guests"
  const val ROOM_LABEL = "room_label"
  const val REQUESTS_LOGIN = "Requests_login"
  /**
   * Go by the value: REQUESTS_LOGIN_ENABLED fetches the "You_can_now_send_new_requests" entry.
   */
  const val REQUESTS_LOGIN_ENABLED = "You_can_now_send_new_requests"
  const val RENTED_MOVIES = "Rented_Movies"
  const val YOUR_STAYS = "YOUR_STAYS"
  /**
   * The three YOUR_STAYS keys are fully upper case, matching their constant names.
   */
  const val YOUR_STAYS_TITLE = "YOUR_STAYS_TITLE"
  const val YOUR_STAYS_EXPLANATION = "YOUR_STAYS_EXPLANATION"
  const val UPCOMING_STAYS = "Upcoming_stays"
  const val CHECK_IN = "Check_in"
  const val CHECK_OUT = "Check_out"
  /**
   * CHECK_OUT ("Check_out"), CHECKOUT ("label_wdaa_checkout") and CHECKOUT_LABEL further down are
   * three different keys.
   */
  const val CHECKOUT = "label_wdaa_checkout"
  /**
   * CANCEL_RESERVATION is "Cancel", while CANCEL in the call screen section is
   * "Label_wdaa_cancel". The two fetch separate entries.
   */
  const val CANCEL_RESERVATION = "Cancel"
  const val RESERVATION_NR = "reservation_nr"
  const val NO_ROOM_ASSIGNED = "no_room_assigned"
  const val FORM_MAINTENANCE_LABEL = "form_maintenance_label"
  const val FORM_HOUSEKEEPING_LABEL = "form_housekeeping_label"
  const val ONBOARDING_CITY_TIPS = "gp_onboarding_city_tips"
  const val ONBOARDING_TOP = "gp_onboarding_top"
  /**
   * ONBOARDING_TOP and ONBOARDING_TOP_WITHOUT_CONFIG hold the same string, so both always fetch
   * the same text. In a when on a key string, only the first of the two branches can ever match.
   */
  const val ONBOARDING_TOP_WITHOUT_CONFIG = "gp_onboarding_top"
  const val CONTROL_TV_ENABLED = "control_tv_enabled"
  const val STAYS_ENABLED = "stays_enabled"
  const val CONSULT_BILL_ENABLED = "consult_bill_enabled"
  /**
   * The tv, bill and stays features each get three keys: an _enabled key, a confirm_ key and an
   * open_ key.
   */
  const val CONFIRM_CONTROL_TV = "confirm_control_tv"
  const val CONFIRM_CONSULT_BILL = "confirm_consult_bill"
  const val CONFIRM_LOGIN_STAYS = "confirm_login_stays"
  const val OPEN_TV = "open_tv"
  const val OPEN_BILL = "open_bill"
  const val OPEN_STAYS = "open_stays"
  /**
   * FEATURE_WORKS_AT_ACCOMMODATION is one shared key. It is not specific to any of the three
   * features above.
   */
  const val FEATURE_WORKS_AT_ACCOMMODATION = "feature_works_at_accommodation"

  // ═══════════════════════════════════════════════════════════════
  // Room door
  // ═══════════════════════════════════════════════════════════════
  const val GET_ROOM_KEY = "get_room_key"
  const val OPEN_DOOR = "open_door"
  const val OPEN_ROOM_DOOR = "open_room_door"
  const val OPEN_YOUR_DOOR = "open_your_door"
  const val SETUP_PHONE_ROOM_DOOR = "setup_phone_room_door"
  const val SETTING_UP_DEVICE = "setting_up_device"
  const val SETUP_COMPLETE = "setup_complete"
  const val TAP_ENABLE = "tap_enable"
  /**
   * There are three doorlock status keys: scanning, unlocked and failed.
   */
  const val DOORLOCK_SCANNING = "doorlock_scanning"
  const val DOORLOCK_UNLOCKED = "doorlock_unlocked"
  const val DOORLOCK_FAILED = "doorlock_failed"

  // ═══════════════════════════════════════════════════════════════
  // Home tabs
  // ═══════════════════════════════════════════════════════════════
  const val FAVORITES = "Label_wdaa_favorites"
  const val REQUESTS_TAB = "Label_wdaa_requests_tab"
  /**
   * NOTIFICATIONS carries "Label_" without "wdaa", while NO_NOTIFICATIONS has no prefix at all.
   */
  const val NOTIFICATIONS = "Label_notifications"
  const val NO_NOTIFICATIONS = "no_notifications"

  // ═══════════════════════════════════════════════════════════════
  // Profile
  // ═══════════════════════════════════════════════════════════════
  const val LINKS_CRITICS = "Label_wdaa_links_critics"

  // ═══════════════════════════════════════════════════════════════
  // Phone
  // ═══════════════════════════════════════════════════════════════
  const val PHONE = "Label_wdaa_tel"

  // ═══════════════════════════════════════════════════════════════
  // Tours
  // ═══════════════════════════════════════════════════════════════
  const val UNIWORLD_TOUR_CONFIRMED = "uniworld_tour_confirmed"
  const val UNIWORLD_TOUR_PENDING = "uniworld_tour_pending"
  /**
   * UNIWORLD_FAILED_VALIDATE_STAY is fully upper case, while the two tour keys above it are lower
   * case.
   */
  const val UNIWORLD_FAILED_VALIDATE_STAY = "UNIWORLD_FAILED_VALIDATE_STAY"

  // ═══════════════════════════════════════════════════════════════
  // Hotel Service Info
  // ═══════════════════════════════════════════════════════════════
  const val OUR_HOTELS = "OUR_HOTELS"

  // ── Navigation ──────────────────────────────────────────────
  const val FOLLOWING_INFO = "following_info"
  const val GUEST = "guest"
  /**
   * The value starts with lower-case "label_wdaa_". See the note on ZALLETRA_PHONE_INTERNAL below.
   */
  const val ZALLETRA_PHONE = "label_wdaa_phone_zalletra_phone"
  /**
   * This differs from ZALLETRA_PHONE both in the case of its first letter and in the "_internal"
   * suffix.
   */
  const val ZALLETRA_PHONE_INTERNAL = "Label_wdaa_phone_zalletra_phone_internal"
  const val INSERT_TITLE = "Label_wdaa_insert_title"
  const val MORE_ENTITY_INFORMATION = "Label_wdaa_more_entity_information"
  const val NEARBY = "Label_wdaa_nearby"
  const val NEW_POINT_NEEDS_NAME = "Label_wdaa_new_point_needs_name"
  const val NO_FAVORITES = "Label_wdaa_no_favorites"
  const val NO_INTERNET = "Label_wdaa_no_internet"
  const val NO_POINTS = "Label_wdaa_no_points"
  const val PHONE_BOOK = "phone_book"
  const val PHONE_LOG = "Label_wdaa_phone_log"
  const val PROFILE = "Label_wdaa_profile"
  const val REMAINING_CALL_TIME = "Label_wdaa_remaining_call_time"
  /**
   * REMAINING_CALL_TIME_VALUE adds "_gp_" to the value, which makes it a different key from
   * REMAINING_CALL_TIME.
   */
  const val REMAINING_CALL_TIME_VALUE = "Label_wdaa_gp_remaining_call_time"
  const val REQUESTS_TITLE = "Label_wdaa_requests_title"
  const val REQUEST_ACCOMPLISHED = "Label_wdaa_request_accomplished"
  const val REQUEST_SENT = "Label_wdaa_request_sent"
  const val SAVE_POINT = "Label_wdaa_save_point"
  const val SELECT_LOCATION = "Label_wdaa_select_location"
  const val SIGN_OUT = "label_wdaa_sign_out"
  /**
   * SIGN_OUT and SIGN_OUT_CONFIRM both use the lower-case "label_wdaa_" prefix.
   */
  const val SIGN_OUT_CONFIRM = "label_wdaa_sign_out_confirm"
  const val SUGGESTIONS_NEAR = "Label_wdaa_suggestions_near"
  const val UPDATE_CONTENT = "Label_wdaa_update_content"
  const val USER_POINT = "Label_wdaa_user_point"

  // ── Radio ───────────────────────────────────────────────────
  const val RADIO_ERROR_STATE = "Radio_stream_error"

  // ── Stay / Room Info ────────────────────────────────────────
  const val AVAILABLE_24 = "available_24"
  const val AVAILABLE_AIRPORTS = "Available_airports"
  const val AVAILABLE_FOR = "Available_for"
  const val BOOK = "Label_wdaa_request_book"
  const val BOOKING = "Label_wdaa_booking"
  const val BOOKING_DESTINATION = "Label_wdaa_booking_destination"
  const val BOOKING_END_DATE = "Label_wdaa_end_date"
  const val BOOKING_HEADER = "Label_wdaa_booking_header"
  /**
   * BOOKING_NR is "booking_number". RESERVATION_NR ("reservation_nr") and RESERVATION_NUMBER
   * ("reservation_number") are two more distinct keys.
   */
  const val BOOKING_NR = "booking_number"
  const val BOOKING_PAX = "Label_wdaa_pax"
  const val BOOKING_REQUEST = "Label_wdaa_request"
  const val BOOKING_START_DATE = "Label_wdaa_start_date"
  /**
   * BOOKING_TEL holds the same string as PHONE ("Label_wdaa_tel"), so both fetch the same text.
   */
  const val BOOKING_TEL = "Label_wdaa_tel"
  const val CURRENT_PLACE = "Label_wdaa_current_place"

  // ── Call / Communication ────────────────────────────────────
  const val CALL_A_TAXI = "Label_wdaa_call_a_taxi"
  const val CALL_LOG_EMPTY = "Label_wdaa_call_log_empty"
  /**
   * CALL_US is fully upper case, which sets it apart from CALL_RECEPTION and CONTACT_RECEPTION
   * nearby.
   */
  const val CALL_US = "CALL_US"
  const val CALL_RECEPTION = "label_wdaa_call_reception"
  const val CONFIRM_CALL = "Label_wdaa_gp_confirm_call"
  const val CONTACT_RECEPTION = "contact_reception"
  const val CONTENT_ALL = "Label_wdaa_contents_all"
  const val CONTENTS = "Label_wdaa_content"
  /**
   * The contents keys differ by suffix (_all, _numberplaces, _top), and CONTENTS itself has no
   * trailing s.
   */
  const val CONTENTS_NUMBER_PLACES = "Label_wdaa_contents_numberplaces"
  const val CONTENT_TOP = "Label_wdaa_contents_top"
  /**
   * Go by the value: CHAT_NOT_ONLINE fetches "sorry_no_one_to_answer".
   */
  const val CHAT_NOT_ONLINE = "sorry_no_one_to_answer"
  const val APPS = "label_wdaa_apps"
  /**
   * APPS_LOADING fetches "more_apps". Nothing in the value mentions loading.
   */
  const val APPS_LOADING = "label_wdaa_more_apps"
  const val JUST_TELL_CLARICE = "Label_wdaa_just_tell_clarice"
  const val JUST_CHAT_WITH_CLARICE = "Label_wdaa_just_chat_with_clarice"

  // ── Onboarding ──────────────────────────────────────────────
  const val ONBOARDING_APPS = "gp_onboarding_apps"
  const val ONBOARDING_ASSISTANT = "onboarding_assistant"
  /**
   * Some onboarding values carry the "gp_" prefix and some do not, for example ONBOARDING_CALLS
   * versus ONBOARDING_ASSISTANT.
   */
  const val ONBOARDING_CALLS = "gp_onboarding_calls"
  const val ONBOARDING_INTERNET = "gp_onboarding_internet"
  const val ONBOARDING_MAPS_APPS = "onboarding_maps_apps"

  // ── Hotel / Service ─────────────────────────────────────────
  const val HOTEL = "Label_wdaa_hotel"
  const val HOW_MAY_WE_HELP = "how_may_we_help"

  // ── Welcome Content ─────────────────────────────────────────
  const val YOUR_PROFILE = "YOUR_PROFILE"
  const val PROJECTS = "Label_wdaa_projects"
  const val REJECT_POLICY = "reject_policy"
  const val ROUTES = "Label_wdaa_routes"
  /**
   * ROUTES_HI fetches "Label_wdaa_routes_screen", a separate key from ROUTES.
   */
  const val ROUTES_HI = "Label_wdaa_routes_screen"
  const val SEARCH_FLIGHT = "Search_flight"

  // ── News ────────────────────────────────────────────────────
  const val AGENDA = "Label_wdaa_agenda"
  const val NEWS = "News"
  const val PHONE_CANT_CALL_THIS_GP = "Label_wdaa_cant_call_this_gp"
  const val PHONE_CANT_CALL_YOURSELF = "Label_wdaa_cant_call_yourself"
  /**
   * The phone keys in this News section come in label and _calls pairs, with PHONE_EXTERNAL and
   * PHONE_EXTERNAL_CALLS as two separate strings.
   */
  const val PHONE_EXTERNAL = "Label_wdaa_phone_external"
  const val PHONE_EXTERNAL_CALLS = "phone_external_calls"
  const val PHONE_INTERNAL = "Label_wdaa_phone_internal"
  const val PHONE_INTERNAL_CALLS = "phone_internal_calls"
  const val RATE_ON_APP_STORE = "Label_wdaa_RateUsOnTheAppStore"

  // ── Check-in ────────────────────────────────────────────────
  const val FLIGHT_INFORMATION = "Flight_Information"
  const val ONLINE_CHECK_IN = "ONLINE_CHECK_IN"
  /**
   * CHECKIN_ONLINE_SHORTCUT and ONLINE_CHECK_IN (upper case) are different keys.
   */
  const val CHECKIN_ONLINE_SHORTCUT = "checkin_online_shortcut"
  const val NOT_AVAILABLE_ONLINE_CHECKIN = "not_available_online_checkin"
  const val PREFERRED_LANGUAGE = "preferred_language"
  const val PREFERRED_ROOM_NUMBER = "preferred_room_number"
  const val TITLE_LABEL = "title_label"
  const val MEMBERSHIP_LABEL = "membership_label"
  const val POSTAL_LABEL = "postal_label"
  const val IDENTITY_NUMBER = "identity_number"
  const val IDENTITY_ISSUER = "identity_issuer"
  const val IDENTITY_EXPIRATION = "identity_expiration_date"
  const val VALIDATE_CHECKIN_MSG = "validate_checkin_msg"
  const val VALIDATING_CHECKIN = "validating_checkin"
  const val SUBMITTING_CHECKIN = "submitting_checkin"
  /**
   * FAILED_CHECKIN_SUBMISSION differs from FAILED_CHECKIN_VALIDATION further down, whose value is
   * just "failed_checkin".
   */
  const val FAILED_CHECKIN_SUBMISSION = "failed_checkin_submission"
  const val PERFORMING_REGISTRATION = "performing_registration"
  const val POLICY_REJECTED_MSG = "policy_rejected_msg"
  const val POLICY_REJECTED_REVIEW = "policy_rejected_review"

  // ── Video ───────────────────────────────────────────────────
  const val BUY_VIDEO = "buy_video"
  const val PLAY_NOW = "play_now"
  /**
   * This Video section also holds stay-detail and price keys.
   */
  const val STAYS_DETAILS_TITLE = "Stays_details"
  const val TOTAL_PRICE = "Total_price"
  const val TAXES_CHARGES_INCLUDED = "Taxes_charges_included"

  // ── Welcome ─────────────────────────────────────────────────
  const val FREE = "Label_wdaa_free"

  // ── Call screen ─────────────────────────────────────────────
  const val SPEAKER = "Label_wdaa_speaker"
  const val MUTE = "Label_wdaa_mute"
  const val CANCEL = "Label_wdaa_cancel"
  /**
   * ENABLE and CONFIRMED are bare lower-case words with no prefix.
   */
  const val ENABLE = "enable"
  const val CONFIRMED = "confirmed"

  // ── Content updates ─────────────────────────────────────────
  const val UPDATE_NOT_COMPLETED = "update_uncompleted"

  // ── Connection ──────────────────────────────────────────────
  const val CONNECTING = "connecting"

  // ═══════════════════════════════════════════════════════════════
  // ── Request form keys
  // ═══════════════════════════════════════════════════════════════

  // ── Form Fields ───────────────────────────────────────────────
  const val FORM_ROOM_NUMBER = "Label_wdaa_form_room_number"
  const val FORM_NAME = "Label_wdaa_form_name"
  const val FORM_ADDITIONAL_OBS = "Label_wdaa_additional_obs"
  const val FORM_LUNCH_DINNER_TIME = "Label_wdaa_lunch_dinner_time"
  const val FORM_FOOD = "Label_wdaa_form_food"
  const val FORM_TYPE_CAR = "Label_wdaa_request_type_car"
  const val FORM_NUMBER_PERSONS = "Label_wdaa_form_number_persons"
  const val FORM_QUANTITY = "Label_wdaa_quantity"
  const val FORM_SPECIAL_REQUESTS = "Label_wdaa_special_requests"
  const val FORM_PHONE_NUMBER = "Label_wdaa_form_phone_number"
  const val FORM_FLIGHT = "Label_wdaa_form_flight"
  const val FORM_AIRLINE = "Label_wdaa_form_airline"
  const val FORM_DATE = "Label_wdaa_form_date"
  /**
   * The constant name and its value carry the same digits, so they must be kept identical when
   * either is edited.
   */
  const val FORM_HOUR_730_830 = "Label_wdaa_form_hour_730_830"
  const val FORM_DESCRIPTION = "Label_wdaa_form_description"
  const val FORM_LUGGAGE = "Label_wdaa_form_luggage"
  const val FORM_TRANSPORT_NUM = "Label_wdaa_transport_num"
  const val FORM_DELIVERY_HOUR = "Label_wdaa_request_delivery_hour"
  const val FORM_ADDRESS = "Label_wdaa_address"
  const val CHECKIN_BGUEST_TITLE = "Checkin_bguest_title"
  const val FORM_EMAIL = "Label_wdaa_form_email"
  const val FORM_HOUR = "Label_wdaa_form_hour"
  const val FORM_AGENT = "Label_wdaa_agent"
  const val FORM_ALLERGIES = "Label_wdaa_form_allergies"
  const val FORM_ALLERGIES_OBS = "Label_wdaa_form_allergies_other_observations"
  /**
   * FORM_AMOUNT_ADULT and FORM_AMOUNT_CHILD fetch "pax_adult" and "pax_child", not "Label_wdaa_"
   * keys.
   */
  const val FORM_AMOUNT_ADULT = "pax_adult"
  const val FORM_AMOUNT_CHILD = "pax_child"
  const val FORM_APARTMENT = "Label_wdaa_request_apartment"
  const val FORM_ARRIVAL_DATE = "Label_wdaa_arrival_date"
  const val FORM_BATH_CLOGGED = "form_bath_clogged"
  const val FORM_BIRTH_DATE = "Label_wdaa_birth_date"
  const val FORM_BLOG = "Label_wdaa_blog"
  const val FORM_CHECKIN_DATE = "Label_wdaa_form_checkin_date"
  const val FORM_CHECKOUT_DATE = "Label_wdaa_form_checkout_date"
  const val FORM_CITY_RESIDENCE = "Label_wdaa_city_residence"
  const val FORM_CIVIL_ID = "Label_wdaa_form_civil_id"
  /**
   * See COUNTRY. The two values differ only in the case of the first letter.
   */
  const val FORM_COUNTRY = "Label_wdaa_country"
  const val FORM_COUNTRY_RESIDENCE = "Label_wdaa_country_residence"
  const val FORM_DEPARTURE_DATE = "Label_wdaa_departure_date"
  const val FORM_DEPARTURE_TIME = "Label_wdaa_departure_time"
  const val FORM_DIETARY_CONCERNS = "Label_wdaa_dietary_concerns"
  const val FORM_DOCUMENT_NUMBER = "Label_wdaa_form_document_number"
  const val FORM_DOCUMENT_TYPE = "Label_wdaa_form_document_type"
  const val FORM_DRINKS = "Label_wdaa_form_drinks"
  const val FORM_DROPOFF_ADDRESS = "Label_wdaa_dropoff_address"
  const val FORM_DROPOFF_DATE = "Label_wdaa_request_drop_off_date"
  const val FORM_EGGS = "Label_wdaa_form_eggs"
  const val FORM_EMAIL_CONFIRMATION = "Label_wdaa_email_confirmation"
  /**
   * FORM_EXPIRY_DATE is "Expiry_date", capitalized and with no prefix.
   */
  const val FORM_EXPIRY_DATE = "Expiry_date"
  const val FORM_FIRST_NAME = "Label_wdaa_first_name"
  const val FORM_FIX_AIR_CONDITION = "form_fix_air_condition"
  const val FORM_FIX_LIGHTS = "form_fix_lights"
  const val FORM_FOOD_RESTRICTIONS = "form_food_restrictions"
  const val FORM_HK_SERVICE = "form_hk_service"
  const val FORM_HOW_EGGS = "form_how_eggs"
  const val FORM_IRON_BOARD = "form_iron_board"
  const val FORM_ISSUING_COUNTRY = "Label_wdaa_form_issuing_country"
  const val FORM_KETTLE = "form_kettle"
  const val FORM_LAST_NAME = "Label_wdaa_last_name"
  const val FORM_LAUNDRY_PICK_UP = "form_laundry_pick_up"
  const val FORM_MESSAGE = "Label_wdaa_request_message"
  const val FORM_MOBILE_NUMBER = "Label_wdaa_mobile"
  const val FORM_NATIONALITY = "Label_wdaa_form_nationality"
  /**
   * FORM_NUMBER_GUESTS is "Label_wdaa_guests", while GUESTS is the bare "guests". They are two
   * separate keys.
   */
  const val FORM_NUMBER_GUESTS = "Label_wdaa_guests"
  const val FORM_NUMBER_SEATS = "Label_wdaa_number_seats"
  const val FORM_PASSPORTS = "Label_wdaa_passports"
  const val FORM_PHONE_INTL_PREFIX = "Label_wdaa_phone_intl_prefix"
  const val FORM_PICKUP_ADDRESS = "Label_wdaa_pickup_address"
  const val FORM_PICKUP_DATE = "Label_wdaa_request_pick_up_date"
  const val FORM_PLACE_OF_RESIDENCE = "Label_wdaa_form_place_of_residence"
  const val FORM_PROPERTY = "Label_wdaa_property"
  const val FORM_PROPERTY_APARTMENT = "Label_wdaa_request_property_apartment"
  const val FORM_QTY_FISH_PLATE = "form_qty_fish_plate"
  const val FORM_QTY_MEAT_PLATE = "form_qty_meat_plate"
  const val FORM_QTY_VEGETARIAN_PLATE = "form_qty_vegetarian_plate"
  const val FORM_RESERVATION_ID = "Label_wdaa_form_reservation_id"
  const val FORM_REVIEW = "Label_wdaa_review"
  const val FORM_SALUTATION = "Label_wdaa_salutation"
  const val FORM_START_DATE = "Label_wdaa_form_start_date"
  const val FORM_SURNAME = "Label_wdaa_surname"
  const val FORM_TRANSFER_DETAILS = "Label_wdaa_transfer_details"
  const val FORM_TV_NOT_WORKING = "form_tv_not_working"
  const val FORM_WHAT_BREAD = "form_what_bread"
  const val FORM_WHAT_FRUIT = "form_what_fruit"
  const val FORM_WHAT_FRUIT_JUICE = "form_what_fruit_juice"
  const val FORM_WHAT_JUICE = "form_what_juice"
  const val FORM_WHAT_WARM_DRINK = "form_what_warm_drink"
  /**
   * The value is spelled "yougurt", the same as the constant name.
   */
  const val FORM_WHAT_YOUGURT = "form_what_yougurt"

  // ── Tour booking ──
  const val UNIWORLD_BOOK_ERROR_TOO_MANY_PAX = "uniworld_book_error_too_many_pax"

  // ── Login, Phone, Flights ──
  const val FORM_PASSWORD = "form_password"
  const val NOT_CHECKED_IN = "not_checked_in"
  /**
   * TV, DEPARTURES, ARRIVALS, GATE, SOURCE and FLIGHTS are single capitalized words used whole as
   * keys.
   */
  const val TV = "TV"
  const val DEPARTURES = "Departures"
  const val ARRIVALS = "Arrivals"
  const val GATE = "Gate"
  const val SOURCE = "Source"
  const val FLIGHTS = "Flights"
  /**
   * Go by the value: INQUIRY_POPUP fetches "label_wdaa_feedback_popup".
   */
  const val INQUIRY_POPUP = "label_wdaa_feedback_popup"
  const val PENDING = "pending"
  const val FAILED_CHECKIN_VALIDATION = "failed_checkin"
  const val PHONE_INVALID_COUNTRY = "gp_ph_invalid_country"
  const val IDENTITY_TYPE = "identity_type"
  const val PASSPORT = "passport"
  const val OTHER = "other"
  const val STARS = "stars"
  const val CHECKOUT_LABEL = "checkout_label"
  const val ERROR_LABEL = "error_label"

  // ── Reservations / Check-in ──
  const val ENTER_RESERVATION_NUMBER = "enter_reservation_number"
  const val PURCHASE_CONFIRMATION = "purchase_confirmation"
  const val CHECKIN_LABEL = "checkin_label"
  /**
   * YOUR_LATEST_REQUESTS is filed under reservations here, but its value names requests.
   */
  const val YOUR_LATEST_REQUESTS = "your_latest_requests"

  // ═══════════════════════════════════════════════════════════════
  // Reservations
  // ═══════════════════════════════════════════════════════════════
  const val ADD_RESERVATION = "Add_reservation"

  // ── Header / Menu ──────────────────────────────────────────────
  const val FILTER = "Label_wdaa_filter"
  const val LIST = "Label_wdaa_list"
  const val READ_OUR_POLICY = "read_our_policy"
  /**
   * RESERVATION_EXISTS fetches "Reservation_already_exists", a capitalized key with no prefix.
   */
  const val RESERVATION_EXISTS = "Reservation_already_exists"

  // ── Auth / Signup ──────────────────────────────────────────────
  const val EDIT = "edit"
  const val REGISTER_BEFORE_USE_CHAT = "register_before_use_chat"
  const val OPEN_WEBSITE = "Label_wdaa_view_website"
  const val PHONE_ENTER_NUMBER = "gp_ph_enter_number"
  const val PHONE_ENTER_GP_NUMBER = "gp_ph_enter_gp_number"
  const val PHONE_INVALID_NUMBER = "gp_ph_invalid_number"
  const val PHONE_TOO_LONG_FOR_INTERNAL = "gp_ph_too_long_internal"
  const val PHONE_CALL_NOT_POSSIBLE = "Label_wdaa_call_not_possible"
  /**
   * Most phone keys here use "gp_ph_", but PHONE_CALL_NOT_POSSIBLE uses "Label_wdaa_".
   */
  const val PHONE_CONFIRM_CALL_CALL = "gp_ph_confirm_call_call"
  const val PHONE_CONFIRM_CALL_INVALID_NUMBER = "gp_ph_confirm_call_invalid_number"
  const val PHONE_CONFIRM_CALL_TO_COUNTRY = "gp_ph_confirm_call_to_country"
  const val PHONE_SELECT_COUNTRY_CODE = "gp_ph_select_country_code"
  const val PHONE_CONFIRM_CALL_FIX = "gp_ph_confirm_call_fix"
  const val INCOMING_CALL = "Label_wdaa_incoming_call"
  const val MISSED_CALL_FROM = "gp_missed_call_from"
  const val SIM_CARD_MISSING = "gp_simcard_missing"
  const val PHONE_WEAK_INTERNET = "phone_weak_internet"
  const val DISABLE_AIRPLANE_MODE = "Label_wdaa_disable_airplane_mode"
  const val CONNECT_TO_ACCOMMODATION_WIFI = "connect_to_accommodation_wifi"
  /**
   * SIP_ENTER_ROOM_NUMBER is a separate key from FORM_ROOM_NUMBER.
   */
  const val SIP_ENTER_ROOM_NUMBER = "sip_enter_room_number"

  // ── Pick & Go / Booking ────────────────────────────────────────
  const val FORM_END_DATE = "Label_wdaa_form_end_date"
  const val FORM_COMPANY_NAME = "Label_wdaa_company_name"
  const val FORM_ACTIVITY = "Label_wdaa_request_activity"
  const val FORM_ADDITIONAL_INFO = "form_additional_info"
  /**
   * WANT_SOME_CITY_TIPS differs from ONBOARDING_CITY_TIPS ("gp_onboarding_city_tips").
   */
  const val WANT_SOME_CITY_TIPS = "Label_wdaa_want_some_city_tips"

  // ── Info ────────────────────────────────────────────────────────
  const val CHECKOUT_POPUP_TITLE = "Label_wdaa_checkout_popup_title"
  const val CHECKOUT_POPUP_MSG = "Label_wdaa_checkout_popup_msg"
  const val CHECKOUT_POPUP_MSG_1 = "Label_wdaa_checkout_popup_msg_1"
  /**
   * The checkout popup has four keys: title, msg, msg_1 and delay. MSG and MSG_1 are separate
   * strings.
   */
  const val CHECKOUT_POPUP_DELAY = "Label_wdaa_checkout_popup_delay"
  const val FORM_MEMBER_SHIP_NUMBER_OR_EMAIL = "member_ship_number_or_email"
  const val REQUEST_FAILED = "Label_wdaa_request_failed"
  const val REQUEST_FAILED_TITLE = "Label_wdaa_request_failed_title"
  const val VIEW_1_COMMENT = "view_1_comment"
  /**
   * VIEW_1_COMMENT and VIEW_X_COMMENTS are two separate keys, as are X_UNREAD_NOTIFS and
   * X_UNREAD_NOTIF. Nothing in this object chooses between the members of each pair.
   */
  const val VIEW_X_COMMENTS = "view_X_comments"
  const val WELCOME_TITLE = "welcome_title"
  const val X_UNREAD_NOTIFS = "x_unread_notifs"
  const val X_UNREAD_NOTIF = "x_unread_notif"
  const val FROM_YOUR_LOCATION = "from_your_location"
  /**
   * REGISTER is a bare lower-case word, separate from REGISTER_BEFORE_USE_CHAT.
   */
  const val REGISTER = "register"

  // ── Validation ─────────────────────────────────────────────────
  const val INVALID_DATA = "Invalid_data_please_try_again"

  // ── Chat registration ─────────────────────────────────────────
  const val CHAT_REGISTRATION_FORM = "CHAT_REGISTRATION_FORM"

  // ── Account creation ─────────────────────────────────────────
  const val CREATE_PESTANA_ACCOUNT = "create_pestana_account"
  /**
   * The account creation keys are a body and a _title pair.
   */
  const val CREATE_PESTANA_ACCOUNT_TITLE = "create_pestana_account_title"

  // ── Tour Confirmation ────────────────────────────────────────
  const val CONFIRM_RESERVATION_NUMBER = "confirm_reservation_number"
  const val RESERVATION_NUMBER = "reservation_number"

  // ── Policy ───────────────────────────────────────────────────
  const val BACK_FROM_POLICY = "back_from_policy"

  // ── PPG / Reservations sign-in ─────────────────────────────────
  const val CONFIRM_LOGIN_PPG = "confirm_login_ppg"
  const val PPG_SIGN_IN = "ppg_sign_in"
  /**
   * The PPG keys run through sign-in, signing-in, failure, waiting, choosing, none-found,
   * validating and add-other. Each step has its own key, and every value starts with "ppg_" except
   * CONFIRM_LOGIN_PPG.
   */
  const val PPG_SIGNING_IN = "ppg_signing_in"
  const val PPG_SIGN_IN_FAILED = "ppg_sign_in_failed"
  const val PPG_WAITING_RESERVATIONS = "ppg_waiting_reservations"
  const val PPG_CHOOSE_RESERVATION = "ppg_choose_reservation"
  const val PPG_NO_RESERVATION = "ppg_no_reservation"
  const val PPG_VALIDATING_RESERVATION = "ppg_validating_reservation"
  const val PPG_ADD_OTHER = "ppg_add_other"
}
