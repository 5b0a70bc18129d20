package web;

/**
 * The companies of the user's coupons: JSON list of GridNanas.
 */
public class getCompaniesList extends BaseRequest.Text {
}
