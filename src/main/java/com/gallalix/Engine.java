/*
 * Keeps the signed-in user's profile, login token and app settings in the "user_info" preference
 * store through PreferenceUtil, behind one lazily created shared instance. Most getters and
 * setters pair on one key and do nothing, or return null, 0 or false, when the context is null.
 * The token, its expiry and the user id are also cached in fields: getLoginToken fills that cache
 * from the store, isLogined checks it, setLoginToken writes cache and store, and exitLogin clears
 * both. Expiry values are Unix times in seconds, compared with System.currentTimeMillis() / 1000.
 */
package com.gallalix;

import android.content.Context;

import com.gallalix.constant.GlobalConstant;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.StringUtil;

public class Engine implements GlobalConstant {
	/**
	 * Created on the first getInstance call and then returned to every caller, so the cached login
	 * fields below are shared too.
	 */
	private static Engine instance;

    public static Engine getInstance() {
          if (instance == null) {
            instance = new Engine();
          }
          return instance;
    }

    /**
     * userId, loginToken and tokenExpires cache the stored login; in this class only
     * getLoginToken, setLoginToken and exitLogin change them.
     */
    String userId;
    String userName;
    String headImg;
    int tokenExpires;
    String loginToken;
    String warned;
    /**
     * Used as the fallback in getUserType when no "user_type" is stored; this class never assigns
     * it, so it stays 0 here.
     */
    int userType;
    public String getLocationProvince(Context context) {
        String LocationProvince = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_province", "广东");
        return LocationProvince;
    }

    public void setLocationProvince(Context context, String LocationProvince) {
        PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_province", LocationProvince);
    }
    
    public String getLocationCity(Context context) {
        String locationCity = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_city", "广州");
        // Each read also copies the city into MyApplication.locatedCity, so that static value
        // follows the stored one after this getter or setLocationCity runs.
        MyApplication.locatedCity=locationCity;
        return locationCity;
    }

    public void setLocationCity(Context context, String locationCity) {
    	MyApplication.locatedCity=locationCity;
        PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_city", locationCity);
    }

    public String getLocationDistrict(Context context) {
        String locationDistrict = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_district", "天河区");
        return locationDistrict;
    }

    public void setLocationDistrict(Context context, String locationDistrict) {
        PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_location_district", locationDistrict);
    }
    
    public void SetisGpsed(Context context, boolean flag) { 
        if (context != null) { 
            PreferenceUtil.setPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "isgpsed", flag);
        } 
    }

    public boolean GetisGpsed(Context context) { 
        if (context != null) { 
       return  PreferenceUtil.getPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "isgpsed", false);
        } 
        return false;
    }


    public void setDeskCreated(Context context, boolean isDeskCreated) {
        if (context != null) {
            PreferenceUtil.setPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "desk_created", isDeskCreated);
        }
    }

    public boolean isDeskCreated(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "desk_created", false);
        }
        return false;
    }

    public String getCurrentVersion(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"current_version_name",null);
        }
        return null;
    }

    public void setCurrentVersion(Context context, String currentVersion) {
        if (context != null) {
            PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"current_version_name",currentVersion);
        }
    }

    public int getUpdateNoticeTime(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefInt(context,"user_info",Context.MODE_PRIVATE,"update_notice_time", 0);
        }
        return 0;
    }

    public void setUpdateNoticeTime(Context context, int expireSeconds) {
        if (context != null) {
            PreferenceUtil.setPrefInt(context,"user_info",Context.MODE_PRIVATE,"update_notice_time",expireSeconds);
        }
    }

    public int getUpdateNoticeTag(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE, "update_notice_tag", 0);
        }
        return 0;
    }

    public void setUpdateNoticeTag(Context context, int expireSeconds) {
        if (context != null) {
            PreferenceUtil.setPrefInt(context,"user_info",Context.MODE_PRIVATE,"update_notice_tag",expireSeconds);
        }
    }

    /**
     * Calls getLoginToken first so the cache is reloaded from the store when empty or expired,
     * then needs a non-empty token, a non-empty user id and an expiry later than the current
     * second. Example: tokenExpires 1000 with the clock at 999500 ms gives 999500 / 1000 = 999, so
     * the user counts as logged in; at 1000000 ms it is 1000 and the check fails.
     */
    public boolean isLogined(Context context) {
        if (context != null) {
            getLoginToken(context);
            if (StringUtil.isNotEmpty(loginToken) && StringUtil.isNotEmpty(userId)
            		&& tokenExpires > (System.currentTimeMillis() / 1000)) {
            	return true;
            }
        }
        return false;
    }

    public String getUserId(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "user_id", null);
        }
        return null;
    }

    public void setUserId(Context context, String userId) {
        if (context != null) {
            PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_id", userId);
        }
    }

    /**
     * A null or whitespace-only stored nickname falls back to "id" plus the stored user id, so
     * user id "42" gives "id42"; with no stored user id, string concatenation yields "idnull".
     */
    public String getNickname(Context context) {
        if (context != null) {
        	if( PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"nick_name", null)==null ||  PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"nick_name",null).trim().length()==0  ){
	        	 return "id"+getUserId(context);
	        }
	         return PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"nick_name", null);
        }
        return null;
    }

    public void setNickname(Context context, String nickname) {
        if (context != null) {
            PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"nick_name",nickname);
        }
    }

    public String getUserName(Context context) {
        if (context != null) {
        	return PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"user_name",null);
        }
        return null;
    }

    public void setUserName(Context context, String userName) {
        if (context != null) {
            PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"user_name",userName);
        }
    }

    public String getHeadImg(Context context) {
        if (context != null) {
        	 // A missing or blank stored avatar URL is replaced by the fixed default icon URL.
        	 if( PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"user_headimg", null)==null ||  PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"user_headimg",null).trim().length()==0  ){
		        return "http://files.app.example/imgs//defaultUserIcon.png";
	        }
	         return PreferenceUtil.getPrefString(context,"user_info",Context.MODE_PRIVATE,"user_headimg", null);
        }
        return null;
    }

    public void setHeadImg(Context context, String headImg) {
      if (context != null) {
        	
            PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_headimg", headImg);
        }
    }
    
    public void setUserType(Context context, int userType){
    	if(context != null){
    		PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, "user_type", userType);
    	}
    }
    
    public int getUserType(Context context){
    	if(context != null){
    		// Falls back to the userType field when the key is absent, while a null context
    		// returns 0.
    		return PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE, "user_type", this.userType);
    	}
    	return 0;
    }
    
    public String getToken(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefString(context,"user_info", Context.MODE_PRIVATE,"token", null);
        }
        return null;
    }

    public void setToken(Context context, String token) {
        if (context != null) {
            PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"token",token);
        }
    }

    public int getTokenExpire(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefInt(context,"user_info",Context.MODE_PRIVATE,"token_expire",0);
        }
        return 0;
    }

    public void setTokenExpire(Context context, int expireSeconds) {
        if (context != null) {
            PreferenceUtil.setPrefInt(context,"user_info",Context.MODE_PRIVATE,"token_expire",expireSeconds);
        }
    }

    public String getWarned(Context context){
    	return PreferenceUtil.getPrefString(context,"user_info", Context.MODE_PRIVATE,"warned", null);
    }
    
    public void setWarned(Context context,String warned){
    	PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "warned", warned);
    }
    /**
     * If the cached token is non-null and its expiry is still ahead of the current second, it is
     * returned directly, after reloading userId from the store when the cache has none. Otherwise
     * the stored expiry always overwrites tokenExpires, and the stored token and user id are
     * cached only when that expiry is in the future. A missing expiry reads as 0, which is never
     * ahead of the clock, so the method returns null; any old loginToken stays in the field, but
     * later checks still reject it because the expiry test fails.
     */
    public String getLoginToken(Context context) {
        if (context != null) {
            if (tokenExpires > (System.currentTimeMillis() / 1000) && loginToken != null) {
            	if (userId == null || userId.equals("")) {
            		userId = getUserId(context);
            	}
                return loginToken;
            }
            String token = getToken(context);
            tokenExpires = getTokenExpire(context);
            if (tokenExpires > System.currentTimeMillis() / 1000) {
            	loginToken = token;
            	userId = getUserId(context);
                return loginToken;
            }
        }
        return null;
    }

    /**
     * expireSeconds must be an absolute Unix time in seconds, not a duration, because
     * getLoginToken and isLogined compare it with the current second. The cache is set first, so
     * the token works for this process even when a null context makes the store writes do nothing.
     */
    public void setLoginToken(Context context,String loginToken, int expireSeconds) {
        this.loginToken = loginToken;
        this.tokenExpires = expireSeconds;
        setToken(context, this.loginToken);
        setTokenExpire(context, expireSeconds);
    }

    public boolean isAutoLogin(Context context) {
        if (context != null) {
            return PreferenceUtil.getPrefBoolean(context,"user_info",Context.MODE_PRIVATE,"auto_login",false);
        }
        return false;
    }

    public void setAutoLogin(Context context, boolean bAutoLogin) {
        if (context != null) {
            PreferenceUtil.setPrefBoolean(context,"user_info",Context.MODE_PRIVATE,"auto_login",bAutoLogin);
        }
    }

    /**
     * The saved "user_account" is read before the whole "user_info" store is cleared and written
     * back afterwards, so it is the only key kept; location, flags, version and notice values in
     * the same store are wiped too. The cached fields are reset as well, or getLoginToken would
     * keep returning the old token until it expired.
     */
    public void exitLogin(Context context) {
    	String account = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,"user_account",null);
        PreferenceUtil.clearPreference(context,"user_info",Context.MODE_PRIVATE);
        PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"user_account",account);
        loginToken = null;
        userId = null;
        tokenExpires = 0;

    }
}
