/*
 * Holds the current role, its server and the game and resource versions, as strings set by the
 * game. GameType is static, so it is shared by all instances and survives clean(). clean() forgets
 * the role and server only, so it can run on logout or role change without the versions having to
 * be set again.
 */
package brasaria.android.info;

//游戏角色与版本信息
public class GameInfo {

	/** "1": role and server must be set before paying. */
	public static String GameType;

	private String GameServerName;
	private String GameServerId;
	private String RoleName;
	private String RoleId;
	private String RoleLv;
	private String RoleVipLv;
	private String GameVersion;
	private String GameResVersion;

	public String getGameServerName() {
		return GameServerName;
	}

	public void setGameServerName(String gameServerName) {
		GameServerName = gameServerName;
	}

	public String getGameServerId() {
		return GameServerId;
	}

	public void setGameServerId(String gameServerId) {
		GameServerId = gameServerId;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public String getRoleLv() {
		return RoleLv;
	}

	public void setRoleLv(String roleLv) {
		RoleLv = roleLv;
	}

	public String getRoleVipLv() {
		return RoleVipLv;
	}

	public void setRoleVipLv(String roleVipLv) {
		RoleVipLv = roleVipLv;
	}

	public String getGameVersion() {
		return GameVersion;
	}

	public void setGameVersion(String gameVersion) {
		GameVersion = gameVersion;
	}

	public String getGameResVersion() {
		return GameResVersion;
	}

	public void setGameResVersion(String gameResVersion) {
		GameResVersion = gameResVersion;
	}

	/** Forgets the role and server; the game and resource versions stay for the request headers. */
	public void clean() {
		GameServerName = null;
		GameServerId = null;
		RoleName = null;
		RoleId = null;
		RoleLv = null;
		RoleVipLv = null;
	}
}
