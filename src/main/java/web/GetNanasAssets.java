package web;

import com.selrelix.nanasapp.App;

/**
 * The sprites of nana types the phone lacks (it sends the types it has, NanasAssets): a JSON list
 * of {NanaTypeID, SpriteMainImageFile}. A dead session gives null.
 */
public class GetNanasAssets extends BaseRequest.Text {

	public GetNanasAssets() {
		super("NanasAssets", App.sharedPreferences.getString("NanasAssets", ""));
	}

	@Override
	protected String result(String body) throws Exception {
		return unauthorized ? null : body;
	}
}
