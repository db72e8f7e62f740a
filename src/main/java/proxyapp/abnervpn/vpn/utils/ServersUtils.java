/*
 * Prepares server choice from AppConfigs.APP_DATA. The constructor checks the panel protocol and
 * filters the free servers to those using AppConfigs.DEFAULT_PROTOCOL_NAME. It then picks or
 * restores SELECTED_SERVER and reads timing settings into static fields. getRandomServer draws an
 * index from a configured range and draws again when the candidate has the wrong protocol or
 * matches the current server. ChangeSelectedServer reuses that draw, so it relies on the
 * constructor having built FREE_SERVERS_LIST.
 */
package proxyapp.abnervpn.vpn.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;

public class ServersUtils {
    /**
     * getRandomServer reads this server's id to avoid drawing it again; when the field is null,
     * that read throws and the draw falls back to index 0.
     */
    public static JSONObject SELECTED_SERVER;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT = true;
    public static int TRY_TO_CONNECT_STEPS, TRY_TO_CONNECT_TIMEOUT;
    public static String Boost_TITLE_EN= "Please Wait (do not close the program)";
    public static String Boost_TITLE_FA= "منتظر بمانید (برنامه را نبندید )";
    public static String Boost_DESC_EN= "Showing the video… If you close the video, your connection time will not increase";
    public static String Boost_DESC_FA= "درحال نمایش ویدیو ... درصورت بستن ویدیو تایم اتصال شما افزایش پیدا نمیکند.";
    public static String NORMAL_CONNECTION_TIME_LIMIT = "00:40:00";

    public static String SUPER_CONNECTION_TIME_LIMIT = "03:00:00";

    public static String NORMAL_CONNECTION_TIME_FA_DIALOG = "زمان اتصال شما به سرور های ما به مدت ۲۰ دقیقه محدود شده است اگر میخواید تایم بیشتری از اینترنت ازاد استفاده کنید دکمه زیر را بزنید.";
    public static String NORMAL_CONNECTION_TIME_EN_DIALOG= "Your connection time limited to 20 minutes if you want more time click on button blew.";

    public static boolean IS_ADS_LOADED = false;


    /**
     * With auto set, chooseDefaultServer decides; otherwise the saved server is restored as it is.
     */
    public ServersUtils(boolean auto) throws Exception {

        // The panel protocol is trimmed and lowercased before the check. Example: " V2Ray " passes
        // for "v2ray". On failure the constructor throws before any state changes.
        if (!AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_protocol").toLowerCase(Locale.ROOT).trim().contains(AppConfigs.DEFAULT_PROTOCOL_NAME))
            throw new Exception("Panel default protocol error.");

        makeFreeServersList();

        if (auto)
            chooseDefaultServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
        else
            SELECTED_SERVER = PreferencesUtils.getSavedServer();


        // These four texts are optional. A missing key keeps the defaults from that key on, and
        // the core limit is updated only when all four are read.
        try {
            NORMAL_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time");
            SUPER_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("super_connection_time");
            NORMAL_CONNECTION_TIME_FA_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_fa_dialog");
            NORMAL_CONNECTION_TIME_EN_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_en_dialog");
            V2rayCoreManager.CONNECTION_LIMITATION_TIME = NORMAL_CONNECTION_TIME_LIMIT;
        }catch (Exception ignore){}


        // These keys are required: a missing or non-numeric value throws out of the constructor
        // after the server has already been chosen and saved.
        TRY_TO_CONNECT_STEPS = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_reconnect_server"));
        TRY_TO_CONNECT_TIMEOUT = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_connect_timeout"));
        AUTO_SELECT_SERVER_ON_TIMEOUT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("change_server_on_timeout_enabled").equals("true");
    }

    private void makeFreeServersList() throws Exception {
        JSONArray jServers = AppConfigs.APP_DATA.getJSONArray("free_servers");
        // The list is rebuilt from scratch on each call, keeping only entries whose protocol
        // contains DEFAULT_PROTOCOL_NAME.
        AppConfigs.FREE_SERVERS_LIST = new JSONArray();
        for(int i = 0;i< jServers.length();i++){
            if(jServers.getJSONObject(i).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)){
                AppConfigs.FREE_SERVERS_LIST.put( jServers.getJSONObject(i) );
            }
        }
    }

    private void chooseDefaultServer(JSONObject serverSettings,JSONArray freeServersList) throws Exception {
        SELECTED_SERVER = PreferencesUtils.getSavedServer();

        // While connected, the saved server stays selected and nothing is saved again.
        if(V2rayController.getConnectionState() == proxyapp.abnervpn.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED)return;

        // A new server is drawn when none is saved, when the saved one uses another protocol, or
        // when the panel asks for random selection; otherwise the saved one is kept.
        if(SELECTED_SERVER == null || SELECTED_SERVER.toString().equals("{}")){
            SELECTED_SERVER = getRandomServer(serverSettings,freeServersList);
        }else if (!SELECTED_SERVER.getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)){
            SELECTED_SERVER = getRandomServer(serverSettings,freeServersList);
        } else {
            if(serverSettings.getString("default_server_selection").equals("random")){
                SELECTED_SERVER = getRandomServer(serverSettings,freeServersList);
            }
        }

        PreferencesUtils.saveServer(SELECTED_SERVER);
    }

    public static void ChangeSelectedServer() {
        try {
            SELECTED_SERVER = getRandomServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
            PreferencesUtils.saveServer(SELECTED_SERVER);
        }catch(Exception ignored){}
    }


    private static  JSONObject getRandomServer(JSONObject serverSettings,JSONArray freeServersList) throws Exception {
        try {
            int  min = Integer.parseInt(serverSettings.getString("min_random_server_id")),
                    max = Integer.parseInt(serverSettings.getString("max_random_server_id"));

            // Clamps both bounds to the range 0 to the list length; min is inclusive and max is
            // exclusive.
            if(min < 0) min = 0;
            if(max < 0) max = 1;
            if(min > freeServersList.length()) min = freeServersList.length();
            if(max > freeServersList.length()) max = freeServersList.length();

            // a single candidate cannot be swapped for another one
            if(max - min == 1) return freeServersList.getJSONObject(min);

            // Example: min 2 and max 5 give nextInt(3) + 2, so an index from 2 to 4. If max is not
            // above min, nextInt throws and the catch returns the first server.
            int randomResult = new Random().nextInt((max - min)) + min;

            // A candidate with the wrong protocol or the current server's id leads to a fresh,
            // independent draw by recursion, until a different matching server comes up.
            if(freeServersList.getJSONObject(randomResult).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME))
                if(freeServersList.getJSONObject(randomResult).getString("vpn_server_id").equals(SELECTED_SERVER.optString("vpn_server_id")))return getRandomServer(serverSettings,freeServersList);
                else return freeServersList.getJSONObject(randomResult);
            else return getRandomServer(serverSettings,freeServersList);
        }catch (Exception e){
            // Any failure, such as bounds that can't be parsed, falls back to the first server; on
            // an empty list this call throws as well.
            return freeServersList.getJSONObject(0);
        }


    }



    public void reverseTimer(int Seconds, TextView tv){
        // Counts down Seconds plus one extra second, ticking about once a second.
        new CountDownTimer(Seconds*1000L + 1000L, 1000L) {
            public void onTick(long millisUntilFinished) {

                // Example: 3725000 ms left gives 3725 s, which is 1 hour with 125 s left, or 2
                // minutes and 5 seconds, shown as "TIME : 01:02:05".
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60 * 60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);

                tv.setText("TIME : "+ String.format("%02d", hours)  + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }


            public void onFinish() {
                // When the countdown ends, the time text is replaced.
                tv.setText("Completed");
            }
        }.start();
    }



}
