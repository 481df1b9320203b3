/*
 * Shows the installed version and checks the server for a newer one. Request 1 fetches version
 * data; when the response has no meta, isUpdateNeeded compares it with the installed version and
 * sets updateAvailable. Meta code -101 starts a re-login chain (3, 4, then 5 if needed) that ends
 * in request 1 again, and -100 calls isLoggedIn. The update dialog's confirm button opens the Play
 * Store page only when updateAvailable is set.
 */
package sg.com.m1.m1eload.pro.mine.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.mine.model.UpdateMessageModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.PlayStoreLauncher;

public class AboutActivity extends BaseActivity {
    
    private RelativeLayout updateLayout;
    private TextView updateText;
    private TextView versionText;
    
    private ApiClient request;
    /**
     * False until a version response without meta arrives; only then does isUpdateNeeded set it.
     */
    private boolean updateAvailable;
    private String versionName;
    /**
     * Last parsed version response; while it is null, isUpdateNeeded hits an exception inside its
     * try and reports no update.
     */
    private  UpdateMessageModel  updateInfo;
    MessageDialog  updateDialog;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initViews() {
        request = new ApiClient(this, this);
        updateLayout = (RelativeLayout) findViewById(R.id.about_update);
        updateText = (TextView) findViewById(R.id.about_update_txt);
        versionText = (TextView) findViewById(R.id.about_version);
        updateLayout.setOnClickListener(this);
        versionName = AppConfig.getAppVersionName(this);
        versionText.setText(versionName);
        showLoading();
        sendRequestByCode(1);
    }

    @Override
    protected void initData() {
        initTitleBar();
        showTitleNormal();
        setTitle(R.string.code);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_update:
                showUpdateDialog();
                break;
            case R.id.gps_close:
                    updateDialog.dismiss();

                break;
            case R.id.gps_aress:
                    // Uses the flag saved from the last version response, not the fresh comparison
                    // showUpdateDialog made for the dialog text; the dialog closes either way.
                    if(updateAvailable){
                    sendRequestByCode(2);
                    }

                updateDialog.dismiss();
                break;

            default:
                break;
        }
    }
    
    /**
     * Code 1 asks for version info, 3 logs in again with the stored mobile and password, 4 fetches
     * the user and 5 the sub-account info; code 2 sends no request and opens the Play Store page
     * for the package.
     */
    private void sendRequestByCode(int requestCode) {
        switch (requestCode) {
            case 1:
                request.getAuthorized(1, new AppConfig().versionUrl);
                break;
                
            case 2:
                new PlayStoreLauncher(this).openPlayStore(AppConfig.packageName);
                break;
                
            case 3: 
                apiClient.login(3,
                        getStringPrefOrEmpty("mobile"),
                        getStringPrefOrEmpty("_user_pwd"),
                        ""
                );
                break;
                
            case 4: 
                request.getSecure(4, new AppConfig().userUrl);
                break;
            case 5: 
                request.getSecure(5, new AppConfig().subAccountInfoUrl);
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void onSuccess(int requestCode, String result) {
        switch (requestCode) {
            case 1:
                dismissLoading();
                // Gson maps the body onto UpdateMessageModel; a null meta is taken as version
                // data, otherwise the meta code picks the path, and codes other than -100 and -101
                // change nothing.
                updateInfo=gson.fromJson(result,UpdateMessageModel.class);
                    if(updateInfo.getMeta()==null){
                        updateAvailable = isUpdateNeeded();
                    }else{
                        if(updateInfo.getMeta().getCode()==-100){
                            isLoggedIn();
                        }else if(updateInfo.getMeta().getCode()==-101){
                            sendRequestByCode(3);
                        }
                    }
                break;
                
            case 3: 
                // Only a parse result of 0 moves on to the user request.
                if (parseLoginResponse(result) == 0) {
                    sendRequestByCode(4);
                }
                break;

            case 4:
                // 0 goes straight back to the version request; 1 first loads sub-account info,
                // whose 0 result then sends request 1; other values end the chain.
                int userResult = parseUserResponse(result);
                if (userResult == 0) {
                    sendRequestByCode(1);
                } else if (userResult == 1) {
                    sendRequestByCode(5);
                }
                break;
            case 5:
                if (parseChildUserResponse(result) == 0) {
                    sendRequestByCode(1);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onFailure(int requestCode, Object data, String errorMsg) {
        super.onFailure(requestCode, data, errorMsg);
        dismissLoading();
    }

    /**
     * Compares the first three dot-separated parts, major, then minor, then revision, treating
     * missing parts as 0 and ignoring any fourth. Example: installed 1.2.9 against 1.3.0 gives
     * equal majors and 2 < 3, so true; 1.3.0 against 1.2.9 gives false.
     */
    public boolean isUpdateNeeded() {
        // This local shadows the field, so calling the method does not change updateAvailable by
        // itself.
        boolean updateAvailable = false;

        try {
        int versionMajorCurr = 0;
        int versionMinocCurr = 0;
        int versionRevisionCurr = 0;
        int versionMajorNew = 0;
        int versionMinocNew = 0;
        int versionRevisionNew = 0;

        List<String> versionCurrentSegments = new ArrayList<>();
        List<String> versionNewSegments = new ArrayList<>();

        versionCurrentSegments.addAll(Arrays.asList(versionName.split("\\.")));
        for(int i=0; i < versionCurrentSegments.size(); i++) {
            switch (i) {
                case 0:
                    versionMajorCurr = Integer.parseInt(versionCurrentSegments.get(i));
                    break;
                case 1:
                    versionMinocCurr = Integer.parseInt(versionCurrentSegments.get(i));
                    break;
                case 2:
                    versionRevisionCurr = Integer.parseInt(versionCurrentSegments.get(i));
                    break;
                default:
                    break;
            }
        }

            // Compared when forceUpdate has no "Android"; any installed version at or above it
            // yields false.
            String versionNum = "1.0.1";
            if(updateInfo.getForceUpdate().contains("Android")) {
                // Takes the text between the first ':' and the first ';', so "A:2.1.0;B:2.0.5"
                // gives "2.1.0"; with no ';', or one before the ':', substring throws and the
                // catch returns false.
                versionNum = updateInfo.getVersion().substring(updateInfo.getVersion().indexOf(":") + 1, updateInfo.getVersion().indexOf(";"));
            }
            versionNewSegments.addAll(Arrays.asList(versionNum.split("\\.")));

             for (int k = 0; k < versionNewSegments.size(); k++) {
            switch (k) {
                case 0:
                    versionMajorNew = Integer.parseInt(versionNewSegments.get(k));
                    break;
                case 1:
                    versionMinocNew = Integer.parseInt(versionNewSegments.get(k));
                    break;
                case 2:
                    versionRevisionNew = Integer.parseInt(versionNewSegments.get(k));
                    break;
                default:
                    break;
            }
        }

        if (versionMajorCurr < versionMajorNew) {
            updateAvailable = true;
        } else if (versionMajorCurr == versionMajorNew && versionMinocCurr < versionMinocNew) {
            updateAvailable = true;
        } else if (versionMajorCurr == versionMajorNew && versionMinocCurr == versionMinocNew && versionRevisionCurr < versionRevisionNew) {
            updateAvailable = true;
        }

    } catch (Exception ex) {
        // Any failure, such as a non-numeric part or a null field, ends with no update reported.
        ex.toString();
        updateAvailable = false;
    }
        return updateAvailable;
    }


    /**
     * Runs a fresh comparison to pick the text. With no update the close button is hidden, and
     * setCancelable(false) blocks back and outside taps, so only the dialog's own buttons close
     * it.
     */
    public void showUpdateDialog(){
        boolean update = isUpdateNeeded();
        updateDialog=new MessageDialog(this,this,"update");
        if(update){
            updateDialog.contentText.setText(R.string.update_dilog_ok);
            updateDialog.closeButton.setVisibility(View.VISIBLE);
        }else{
            updateDialog.contentText.setText(R.string.update_dilog_no);
            updateDialog.closeButton.setVisibility(View.GONE);
        }
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not only at creation.
        checkLoginExpired();
    }
}
