package web;

/**
 * The crazy nanas catalogue: JSON list of CrazyNanasList, one per world level.
 */
public class GetCrazyNanas extends BaseRequest.Text {
}
