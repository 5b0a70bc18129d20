package web;

/**
 * One page of the user's notifications: JSON list of NotipicationObject.
 */
public class GetNotificationsList extends BaseRequest.Text {

	public GetNotificationsList(int page) {
		super("page", page);
	}
}
