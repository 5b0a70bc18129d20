package web;

/**
 * The user's notifications: JSON list of NotipicationObject.
 */
public class GetNotificationsList extends BaseRequest.Text {
}
