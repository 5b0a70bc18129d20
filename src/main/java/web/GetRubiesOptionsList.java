package web;

/**
 * The ways to earn rubies: JSON list of GetRubiesObject.
 */
public class GetRubiesOptionsList extends BaseRequest.Text {
}
