package com.elriren.plugin.example;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.elriren.plugin.CommonDialog;
import com.elriren.plugin.IPluginService;
import com.elriren.plugin.PluginActivity;
import com.elriren.plugin.PluginInstance;
import com.elriren.plugin.access.APIRequest;
import com.elriren.plugin.access.Operation;
import com.elriren.plugin.access.OperationResponse;
import com.elriren.plugin.listener.APIRequestListener;
import com.elriren.plugin.listener.OperationListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plug-in library's example: a plug-in's screen. PluginActivity binds it to the app's
 * PluginService through PluginInstance (the plug-in's application) and calls onDrawView once
 * connected. It shows the user id, language and location that the app gives, then asks the
 * app's server for the user's profile with the app's token and greets the user in a CommonDialog.
 */
public class ExampleActivity extends PluginActivity implements OperationListener {

    @Override
    protected void onDrawView() {
        try {
            IPluginService service = PluginInstance.getInstance().getPluginService();
            String userId = service.getUserId();

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(text("User id: " + userId));
            layout.addView(text("Language: " + service.getLanguage()));
            layout.addView(text("Location: " + service.getLatitude() + ", " + service.getLongitude()));
            setContentView(layout);

            ProfileOperation operation = new ProfileOperation(this, userId);
            operation.setOperationListener(this);
            operation.execute();
        } catch (Exception e) {
            show(e.toString(), CommonDialog.Type.DIALOG_ERROR);
        }
    }

    private TextView text(String value) {
        TextView view = new TextView(this);
        view.setText(value);
        return view;
    }

    private void show(String message, CommonDialog.Type type) {
        CommonDialog dialog = new CommonDialog(this, "", message, type, new String[] { "OK" });
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onBeforeExecute(Operation operation) {
        return true;
    }

    @Override
    public void onExecuteComplete(Operation operation, Object result) {
        show("Hello, " + ((JSONObject) result).optString("Name"), CommonDialog.Type.DIALOG_INFO);
    }

    @Override
    public void onExecuteComplete(Operation operation, OperationResponse response) {
        if (response.getCode() != OperationResponse.RESPONSE_OK) {
            show(response.getMessage(), CommonDialog.Type.DIALOG_ERROR);
        }
    }

    @Override
    public void onExecuteComplete(Operation operation, ArrayList<? extends Object> result) {
    }

    @Override
    public void onError(Operation operation, String errorMsg) {
        show(String.valueOf(errorMsg), CommonDialog.Type.DIALOG_ERROR);
    }

    /**
     * The app's operation G01, the profile of the user the app is logged in as. Operation gives
     * the request the app's token for G01 and hands a renewed one back to the app.
     */
    static class ProfileOperation extends Operation {
        private final String userId;

        ProfileOperation(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        protected void build() {
            setOperation("G01");
            setParam("UserId", userId);

            APIRequest request = new APIRequest(null, this, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    doOnExecuteComplete(response.optJSONObject(0));
                }
            }, null);
            request.setRequestListener(new APIRequestListener() {
                @Override
                public void onResponse(APIRequest request, OperationResponse result) {
                    doOnExecuteComplete(result);
                }

                @Override
                public void onError(APIRequest request, String error) {
                    doOnError(error);
                }
            });
            PluginInstance.getInstance().addToRequestQueue(request);
        }
    }
}
