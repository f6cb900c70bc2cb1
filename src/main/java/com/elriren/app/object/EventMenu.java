/*
 * Describes one menu entry parsed from a server JSON object, with an overload that converts a
 * whole JSON array into a list. Every field starts at 0, an empty string or Status.UNKNOWN, and
 * stays there when its key is missing or null. Only an object with an "Id" key produces an entry.
 * The object is Serializable, so it can travel in an intent or bundle.
 */
package com.elriren.app.object;

import com.galvemex.android.util.Net;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventMenu implements Serializable {

    /**
     * A fixed ID keeps the serialized form readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 9071700241192816084L;

    private int modelView = 0;

    private int sequence = 0;

    /**
     * Name and value pairs from the pipe-separated "AppOperationParam" string; the constructor
     * creates an empty list so parsing can append to it.
     */
    private ArrayList<OperationParam> operationParam = null;

    private int asCover = 0;

    private int useType = 0;

    private int type = 0;

    private String loginId = "";

    private String listNum = "";

    private int menuId = 0;

    private String name = "";

    private Status status = Status.UNKNOWN;

    private int pageId = 0;

    private String descLangCode = "";

    private String imageURL = "";

    public int getModelView() {
	return modelView;
    }

    public int getSequence() {
	return sequence;
    }

    public ArrayList<OperationParam> getOperationParam() {
	return operationParam;
    }

    public int getAsCover() {
	return asCover;
    }

    public int getUseType() {
	return useType;
    }

    public int getType() {
	return type;
    }

    public String getLoginId() {
	return loginId;
    }

    public String getListNum() {
	return listNum;
    }

    public int getMenuId() {
	return menuId;
    }

    public String getName() {
	return name;
    }

    public Status getStatus() {
	return status;
    }

    public int getPageId() {
	return pageId;
    }

    public String getDescLangCode() {
	return descLangCode;
    }

    public String getImageURL() {
	return imageURL;
    }

    private int id = 0;

    private String menuList = "";

    public int getId() {
	return id;
    }

    public String getMenuList() {
	return menuList;
    }

    public EventMenu() {
	operationParam = new ArrayList<OperationParam>();
    }

    /**
     * Returns null when "Id" is absent. A present but null "Id" still creates an entry with id 0.
     */
    public static EventMenu valueOf(JSONObject startItem) {
	EventMenu eventMenu = null;
	try {
	    if (startItem.has("Id")) {
		eventMenu = new EventMenu();
		if (!startItem.isNull("Id")) {
		    eventMenu.id = startItem.getInt("Id");
		}
	    }
	    if (eventMenu != null) {
		if (startItem.has("ModelView") && !startItem.isNull("ModelView")) {
		    eventMenu.modelView = startItem.getInt("ModelView");
		}
		if (startItem.has("Seq") && !startItem.isNull("Seq")) {
		    eventMenu.sequence = startItem.getInt("Seq");
		}
		if (startItem.has("Name") && !startItem.isNull("Name")) {
		    eventMenu.name = startItem.getString("Name").trim();
		}
		if (startItem.has("AppOperationParam") && !startItem.isNull("AppOperationParam")) {
		    // Pairs are split on "|", and each pair only at its first ":". For example,
		    // "a:1|b|c:x:y" gives (a,"1"), (b,"") and (c,"x:y"). An empty string yields one pair
		    // with an empty name and value.
		    String[] appOperationParams = startItem.getString("AppOperationParam").split("\\|");
		    for (int i = 0; i < appOperationParams.length; i++) {
			String[] params = appOperationParams[i].split("\\:", 2);
			OperationParam operationParam = new OperationParam();
			operationParam.name = params[0];
			operationParam.value = (params.length == 1 ? "" : params[1]);
			eventMenu.operationParam.add(operationParam);
		    }
		}
		if (startItem.has("UseType") && !startItem.isNull("UseType")) {
		    eventMenu.useType = startItem.getInt("UseType");
		}
		if (startItem.has("Type") && !startItem.isNull("Type")) {
		    eventMenu.type = startItem.getInt("Type");
		}
		if (startItem.has("LoginId") && !startItem.isNull("LoginId")) {
		    eventMenu.loginId = startItem.getString("LoginId").trim();
		}
		if (startItem.has("ListNm") && !startItem.isNull("ListNm")) {
		    eventMenu.listNum = startItem.getString("ListNm");
		}
		if (startItem.has("MenuId") && !startItem.isNull("MenuId")) {
		    eventMenu.menuId = startItem.getInt("MenuId");
		}
		if (startItem.has("Name") && !startItem.isNull("Name")) {
		    eventMenu.name = startItem.getString("Name").trim();
		}
		if (startItem.has("Status") && !startItem.isNull("Status")) {
		    eventMenu.status = Status.fromInt(startItem.getInt("Status"));
		}
		if (startItem.has("PageId") && !startItem.isNull("PageId")) {
		    eventMenu.pageId = startItem.getInt("PageId");
		}
		if (startItem.has("DescLangCode") && !startItem.isNull("DescLangCode")) {
		    eventMenu.descLangCode = startItem.getString("DescLangCode").trim();
		}
		if (startItem.has("ImgUrl") && !startItem.isNull("ImgUrl")) {
		    final String imageURL = startItem.getString("ImgUrl").trim();
		    // A blank URL keeps "" and skips normalization.
		    if (!imageURL.equals("")) {
			eventMenu.imageURL = Net.normalizaURL(imageURL);
		    }
		}
		if (startItem.has("MenuList") && !startItem.isNull("MenuList")) {
		    eventMenu.menuList = startItem.getString("MenuList").trim();
		}
	    }
	} catch (Exception e) {
	    // An exception partway through returns the partly filled entry, keeping the fields parsed
	    // before the failure.
	    e.printStackTrace();
	}
	return eventMenu;
    }

    /**
     * Keeps array order and skips items that are not objects or lack "Id", so the list may be
     * shorter than the array or empty.
     */
    public static ArrayList<EventMenu> valueOf(JSONArray menuItems) {
	EventMenu eventMenuItem = null;
	ArrayList<EventMenu> eventMenu = new ArrayList<EventMenu>();
	for (int i = 0; i < menuItems.length(); i++) {
	    try {
		final JSONObject startItem = menuItems.getJSONObject(i);
		eventMenuItem = EventMenu.valueOf(startItem);
		if (eventMenuItem != null) {
		    eventMenu.add(eventMenuItem);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return eventMenu;
    }
}
