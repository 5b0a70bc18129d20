package web;

/**
 * The shield packages: JSON list of ShieldObject.
 */
public class GetShieldsPackageList extends BaseRequest.Text {
}
