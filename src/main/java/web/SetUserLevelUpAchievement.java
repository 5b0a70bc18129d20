package web;

/**
 * Claims the reward of the world level reached.
 */
public class SetUserLevelUpAchievement extends BaseRequest.Bool {

	public SetUserLevelUpAchievement(String userWorldLevel) {
		super("userWorldLevel", userWorldLevel);
	}
}
