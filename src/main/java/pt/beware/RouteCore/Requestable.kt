package pt.beware.RouteCore

/** Content the guest can ask for: a request form of a request type, or a request page. */
interface Requestable {
    val requestURL: String?
    val requestTypeId: Int?
}
