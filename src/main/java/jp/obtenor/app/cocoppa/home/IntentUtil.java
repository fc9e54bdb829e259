/*
 * Picks and starts an installed app for a named action such as phone, mail or weather, and passes
 * the chosen intent to ThemerPrefs.saveAction under the action's key. Each ActionSpec in ACTIONS
 * carries a system intent, a table of {label, package} rows, label keywords, or a mix. Its
 * QueryType chooses the strategy launchAction runs when tryStoredIntent has nothing it can replay.
 * Strategies left with several candidates open a list dialog built on AppListAdapter, and the
 * static currentDialog keeps a second one from opening while it shows. makeInitialDefaultApps and
 * resetDefaultApps pre-fill or clear saved intents; other helpers query packages, load icons and
 * map packages back to keys.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.home.DebugLog;

/**
 * All members are static, so the single chooser slot currentDialog and the public ACTIONS registry
 * are shared by every caller in the process.
 */
public class IntentUtil {

    /**
     * The one chooser dialog that may be open. showDefaultChooser, showAppPicker and both
     * showAppChooser overloads build a new dialog only when this is null or no longer showing, and
     * each item click dismisses it and sets it back to null. A dialog closed some other way stays
     * referenced, but isShowing then reports false, so the next request still opens a fresh one.
     */
    private static Dialog currentDialog = null;

    /**
     * Rows are {label, package name}: index 1 goes to isPackageInstalled and the launcher queries,
     * and index 0 is the text shown in a chooser. Used by the ccpl_action_weather spec, a
     * WITH_LIST action, and by getActionKeyForPackage, which checks this table after
     * INSTAGRAM_APPS, so a package listed in both resolves to the instagram key.
     */
    public static final String[][] WEATHER_APPS = {{"Yahoo! Weather",
            "com.yahoo.mobile.client.android.weather"}, {"AccuWeather",
            "com.accuweather.android"}, {"The Weather Channel",
            "com.weather.Weather"}, {"WeatherBug", "com.aws.android"},
            {"WeatherBug Elite", "com.aws.android.elite"},
            {"WeatherPro", "com.mg.android"}, {"wetter.com",
            "com.wetter.androidclient"}, {"AccuWeather Platinum",
            "com.accuweather.paid.android"}, {"MyObservatory",
            "hko.MyObservatory_v1_0"},
            {"Acer Life Weather", "com.acer.android.widget.weather2"},
            {"ilMeteo Weather", "com.ilmeteo.android.ilmeteo"},
            {"Yandex.Weather", "ru.yandex.weatherplugin"},
            {"yr.no", "no.nrk.yr"},
            {"Buienradar.nl Phone", "com.supportware.Buienradar"},
            {"Met Office Weather Application", "uk.gov.metoffice.android"},
            {"The Weather Network", "com.pelmorex.WeatherEyeAndroid"},
            {"InstaWeather", "air.byss.mobi.instaweatherfree"},
            {"Weather by eltiempo.es", "es.eltiempo.weatherapp"},
            {"Gismeteo Weather Forecast LITE", "com.gismeteo.client"},
            {"RadarNow!", "com.usnaviguide.radar_now"},
            {"GO Weather Forecast ",
                    "com.gau.go.launcherex.gowidget.weatherwidget"},
            {"Weather: Local, Forecast, Radar",
                    "com.handmark.expressweather"},
            {"Weatherzone", "au.com.weatherzone.android.weatherzonefreeapp"},
            {"Weatherzone Plus",
                    "au.com.weatherzone.android.weatherzoneplus"},
            {"Pocket Weather Australia",
                    "au.com.shiftyjelly.android.pocketweatherau"},
            {"Weather", "com.macropinch.swan"},
            {"BBC Weather", "bbc.mobile.weather"},
            {"Weather Underground", "com.wunderground.android.weather"},
            {"Eye In Sky Weather", "com.citc.weather"},
            {"NOAA Weather Free", "com.nstudio.weatherhere.free"},
            {"Weather Pro Free", "yong.weather.pro"},
            {"Intellicast Weather", "com.wsi.android.intellicast"},
            {"BeWeather & Widgets Pro", "com.bellshare.beweather"},
            {"My-Cast Weather", "com.digcy.mycast.full"},
            {"NOAA Weather", "com.nstudio.weatherhere"},
            {"Weather Forecast: UK Free",
                    "com.onjara.weatherforecastuk.free"},
            {"UK Weather Forecast",
                    "cat.joanpujol.eltemps.android.uk"},
            {"wetter.de", "de.rtl.wetter"},
            {"Wetter App", "de.wetteronline.wetterapp"},
            {"RegenRadar Wetter", "de.wetteronline.regenradar"},
            {"Weather+ Free", "com.crunding.weatherplusfree"},
            {"wetter.info", "com.telekom.wetterinfo"},
            {"Wetter-DE", "de.wetter.wetterpro"},
            {"Wetterwarner", "com.stephan.dwd"},
            {"Tempo Agora", "somarmeteorologia.com.br"},
            {"Climatempo", "com.mobimidia.climaTempo"},
            {"Weather for Russia", "com.idmobile.rumeteo"},
            {"Palmary Weather", "com.palmarysoft.forecaweather"},
            {"Foreca Weather",
                    "com.foreca.android.weather"},
            {"Weather for Spain",
                    "com.idmobile.spainmeteo"},
            {"El Tiempo en RTVE.es", "com.rtve.eltiempo"},
            {"Tiempo METEO", "com.projectsexception.weather"},
            {"El tiempo de AEMET", "es.aemet"},
            {"Weather in Spain 14 days", "aplicacion.tiempo"},
            {"Weather Australia", "tv.funtopia.weatheraustralia"},
            {"Meteo ciel", "com.meteociel.fr"},
            {"La chaine météo", "com.lachainemeteo.androidapp"},
            {"Météo-France", "fr.meteo"},
            {"Weather for France", "com.idmobile.francemeteo"},
            {"Weather in Mexico 14 days", "mx.meteored.aplicacion"},
            {"MeteoInfo", "com.smn.android.weather"},
            {"SG Weather Cast", "com.appmosphere.android.sgweathercast"},
            {"Weerplaza met buienalarm", "nl.weerplaza.app"},
            {"Sneeuwhoogte.nl", "nl.sneeuwhoogte.android"},
            {"Het Weer in Nederland", "com.hetweer.in.nl"},
            {"Weeronline", "com.xs2theworld.weeronline"},
            {"Buienalarm", "org.yoki.android.buienalarm"},
            {"Klart.se", "se.klart.weatherapp"},
            {"SMHI Väder", "se.smhi.mobile.android"},
            {"3B Meteo - Weather Forecast", "com.Meteosolutions.Meteo3b"},
            {"Meteo.it", "it.fabbricadigitale.meteoit.page"},
            {"Weather Forecast: UK", "com.onjara.weatherforecastuk"},
            {"MeteoEarth", "com.mg.meteoearth"},
            {"ilMeteo Weather plus", "com.ilmeteo.android.ilmeteoplus"},
            {"墨迹天气", "com.moji.mjweather"},
            {"天气通", "sina.mobile.tianqitong"},
            {"彩虹天气", "com.colormar.iWeather"},
            {"黄历天气—万年历", "com.calendar.UI"},
            {"MyObservatory", "hko.MyObservatory_v1_0"},
            {"懒人天气", "com.easylife.weather"},
            {"中国天气通2014", "cn.itv.weather"},
            {"深圳天气", "com.sz.china.weather"},
            {"Yahoo!天気・災害 - 今日と明日、一週間の天気予報", "jp.co.yahoo.android.weather.type1"},
            {"LINE 天気", "com.nhncorp.lineweather"},
            {"ウェザーニュースタッチ", "wni.WeathernewsTouch.jp"},
            {"Yahoo!防災速報 地震、台風の雨、天気ニュース速報", "jp.co.yahoo.android.emg"},
            {"ピンポイント天気", "nikeno.Tenki"},
            {"기상청 날씨", "kr.co.pms.mcat.app.android"},
            {"원기날씨", "wongi.weather"},
            {"날씨 - 케이웨더", "kr.co.kweather"},
            {"날씨 위젯", "org.irmavep.weather"},
            {"そら案内", "jp.or.jwa.sora_annai.android"}
    };

    /**
     * Table for ccpl_action_instagram, with the same {label, package} layout.
     * getActionKeyForPackage scans it before WEATHER_APPS, so a package shared with that table
     * maps to the instagram key.
     */
    public static final String[][] INSTAGRAM_APPS = {{"Instagram",
            "com.instagram.android"},
            {"Textgram - Instagram Text",
                    "codeadore.textgram"},
            {"InstaFollow for Instagram",
                    "com.innovatty.instafollow"},
            {"InstaPicFrame for Instagram",
                    "com.tinypiece.android.ipf"},
            {"TextCutie-Instagram Text",
                    "com.csms.activities"},
            {"TagsForLikes - Instagram Tags",
                    "com.tagsforlikes.tagsforlikes"},
            {"InstaMessage",
                    "com.futurebits.instamessage.free"},
            {"InstaRepost - Repost Instagram",
                    "com.instarepost"},
            {"InstaFishEye for Instagram",
                    "com.onemanwithcamera.instafish"},
            {"7s", "co.sevens"},
            {"Split Camera for Instagram",
                    "com.r22software.splitcam"},
            {"InstaCartoon for INstagram",
                    "com.onemanwithcamera.instacartoon"},
            {"Instachat", "com.instachat.android"},
            {"InstaBestFriends for Instagram",
                    "com.innovatty.instabestfriends"},
            {"Square - No crop 4 Instagram",
                    "com.sergeyotro.sharpsquare"},
            {"InstaCards - Instagram prints",
                    "com.avanquest.sendmycard.instagram"},
            {"InstaLomo for Instagram",
                    "com.onemanwithcamerainsta"},
            {"InstaWeather",
                    "air.byss.mobi.instaweatherfree"},
            {"Instagram Popular Tile",
                    "com.tediscript.instatile"},
            {"InstaRetro for Instagram",
                    "com.onemanwithcamera.instaretro"},
            {"InstaSave - Instagram Save",
                    "bml.prods.instasave"},
            {"Likey - More Instagram Likes",
                    "com.nbdapps.likey"},
            {"InstLike Instagram like follow",
                    "com.nnazmov.instlike"},
            {"FreeHand for Instagram",
                    "com.lindberghapps.handwriteinst"},
            {"InstaCard for Instagram",
                    "com.instacard"},
            {"InstaSketch for Instagram",
                    "com.onemanwithcamera.instasketch"}};

    /**
     * Table for ccpl_action_facebook. Some packages also appear in TWITTER_APPS;
     * getActionKeyForPackage checks this table first, so those shared packages map to the facebook
     * key.
     */
    public static final String[][] FACEBOOK_APPS = {{"Facebook",
            "com.facebook.katana"},
            {"Seesmic (Facebook, Twitter)",
                    "com.seesmic"},
            {"HootSuite (Twitter & Facebook)",
                    "com.hootsuite.droid.full"},
            {"Atrium for Facebook",
                    "com.radiantbits.atrium"},
            {"Friendcaster",
                    "uk.co.senab.blueNotifyFree"},
            {"Fast for Facebook",
                    "app.fastfacebook.com"},
            {"Go!Chat for Facebook",
                    "com.spartancoders.gtok"},
            {"BeejiveIM for Facebook Chat",
                    "com.beejive.im.fbchat"},
            {"TK Video chat for Facebook",
                    "air.com.fbvideochat.fbvideochat"},
            {"SimpleChat for Facebook (ads)",
                    "com.fbchat"},
            {"Scope(Facebook,Twitter,Tumblr)",
                    "com.alphascope"},
            {"Buffer (Twitter, Facebook)",
                    "org.buffer.android"}};

    /**
     * Table for ccpl_action_twitter. Only installed rows are considered, and when two or more are
     * installed the user picks from the combined launcher activities of those packages.
     */
    public static final String[][] TWITTER_APPS = {{"Twitter",
            "com.twitter.android"},
            {"TweetCaster for Twitter",
                    "com.handmark.tweetcaster"},
            {"Seesmic (Facebook, Twitter)",
                    "com.seesmic"},
            {"HootSuite (Twitter & Facebook)",
                    "com.hootsuite.droid.full"},
            {"Plume for Twitter",
                    "com.levelup.touiteur"},
            {"UberSocial for Twitter",
                    "com.twidroid"},
            {"Falcon Pro (for Twitter)",
                    "com.jv.falcon.pro"},
            {"Carbon for Twitter",
                    "com.dotsandlines.carbon"},
            {"Echofon for Twitter",
                    "com.echofon"},
            {"Scope(Facebook,Twitter,Tumblr)",
                    "com.alphascope"},
            {"Janetter for Twitter",
                    "net.janesoft.janetter.android.free"},
            {"Buffer (Twitter, Facebook)",
                    "org.buffer.android"},
            {"TwitPal for Twitter",
                    "com.hotflag.android.twitpal"},
            {"tweecha (Twitter)",
                    "net.sinproject.android.tweecha"},
            {"Twidere for Twitter",
                    "org.mariotaku.twidere"},
            {"Feel on! for Twitter",
                    "com.lisb.feelon"},
            {"TweetCaster Pro for Twitter",
                    "com.handmark.tweetcaster.premium"},
            {"Twigee for Twitter",
                    "tice.twitterwalk"},
            {"Tweetings for Twitter",
                    "com.dwdesign.tweetings"},
            {"Echofon PRO for Twitter",
                    "com.echofonpro2"},
            {"Tweedle for Twitter",
                    "com.handlerexploit.tweedle"},
            {"Plume Premium for Twitter",
                    "com.levelup.touiteurpremium"},
            {"ついっぷる", "jp.ne.biglobe.twipple"}};

    public static final String[][] CHROME_APPS = {
            {"Chrome", "com.android.chrome"}};

    public static final String[][] HTC_GALLERY_APPS = {
            {"Htc gallery", "com.htc.album"}};

    public static final String[][] LINE_APPS = {
            {"LINE", "jp.naver.line.android"}};

    /**
     * Consulted only by getActionKeyForPackage, where a match yields ccpl_action_phone; the phone
     * spec itself resolves the dial intent and has no table.
     */
    public static final String[][] HTC_DIAL_APPS = {
            {"Htc Dial", "com.htc.contacts"}};

    /**
     * Consulted only by getActionKeyForPackage, where a match yields ccpl_action_contacts.
     */
    public static final String[][] HTC_CONTACTS_APPS = {
            {"Htc Dial", "jp.naver.htc.contacts"}};

    /**
     * Table for the ccpl_action_video WITH_LIST spec and for the video branch of
     * getActionKeyForPackage.
     */
    public static final String[][] VIDEO_APPS = {
            {"MX Player", "com.mxtech.videoplayer.ad"}, {"Video Player for Android", "com.zgz.supervideo"},
            {"Youtube", "com.google.android.youtube"}, {"Magisto", "com.magisto"}, {"Vine", "co.vine.android"}};

    /**
     * Single-row table behind ccpl_action_googleplay, a WITH_LIST spec.
     */
    public static final String[][] PLAY_STORE_APPS = {
            {"Play Store", "com.android.vending"}};

    /**
     * Behind ccpl_action_cocoppa, whose table path opens a store page when its one package is
     * absent. The five generic USER_SELECT specs carry it too, but launchActionByKey returns false
     * for them before any table is read, and queryActionActivities returns null for those keys.
     */
    public static final String[][] COCOPPA_APPS = {
            {"CocoPPa", "jp.obtenor.app.cocoppa"}};

    public static final String[][] COCOPPA_LAUNCHER_APPS = {
            {"CocoPPa Launcher+", "jp.obtenor.app.cocoppa"}};

    public static final String[][] YOUTUBE_APPS = {{"Youtube",
            "com.google.android.youtube"}};

    /**
     * Single-row table behind ccpl_action_skype.
     */
    public static final String[][] SKYPE_APPS = {{"Skype",
            "com.skype.raider"}};

    /**
     * Single-row table behind ccpl_action_whatsapp, also checked by getActionKeyForPackage.
     */
    public static final String[][] WHATSAPP_APPS = {{"Whatsapp",
            "com.whatsapp"}};

    /**
     * Single-row table behind ccpl_action_snapchat, the last table getActionKeyForPackage checks.
     */
    public static final String[][] SNAPCHAT_APPS = {{"Snapchat",
            "com.snapchat.android"}};

    public static final String[][] LINE_ALT_APPS = {{"Line",
            "jp.naver.line.android"}};

    /**
     * Table for ccpl_action_maps; with several rows installed, launchFromPackageList gathers every
     * launcher activity of those packages into one chooser.
     */
    public static final String[][] MAP_APPS = {
            {"Maps",
                    "com.google.android.apps.maps"},
            {"Google Earth",
                    "com.google.earth"},
            {"MapQuest: Maps, GPS & Traffic",
                    "com.mapquest.android.ace"},
            {"Waze Social GPS Maps & Traffic",
                    "com.waze"},
            {"Daum Maps",
                    "net.daum.android.map"},
            {"Yandex.Maps",
                    "ru.yandex.yandexmaps"},
            {"Locus Map Free",
                    "menion.android.locus"},
            {"London Underground Tube Map",
                    "com.visualit.tubeLondonCity"},
            {"NYC Bus & Subway Maps",
                    "com.episode6.android.nycsubwaymap"},
            {"World Map 2013 FREE",
                    "com.appventions.worldmapfree"},
            {"2GIS: maps & business listings",
                    "ru.dublgis.dgismobile"},
            {"RMaps: Offline maps",
                    "com.robert.maps"},
            {"Maps With Me Lite, Offline Maps",
                    "com.mapswithme.maps"},
            {"City Maps 2Go Offline Maps",
                    "com.ulmon.android.citymaps2go"},
            {"MapsOn Free: Offline Maps",
                    "coderminus.maps"},
            {"Singapore Map",
                    "streetdirectory.mobile"},
            {"City Guides, Offline Maps",
                    "com.stay"},
            {"GPS Compass Map",
                    "com.GpsCompassMap"},
            {"Yahoo!地図",
                    "jp.co.yahoo.android.apps.map"}};

    /**
     * Merged by launchAmongInstalled with the activities answering ACTION_IMAGE_CAPTURE for
     * ccpl_action_camera. Rows here are not tested against that intent; they are offered through
     * their launcher activities.
     */
    public static final String[][] CAMERA_APPS = {
            {"Focal", "fr.xplod.focal"},
            {"Focal", "fr.xplod.focal.donate"}
    };

    /**
     * Extra candidates for ccpl_action_gallery, merged with the activities that answer an
     * ACTION_PICK for image types.
     */
    public static final String[][] GALLERY_APPS = {
            {"Photos", "com.google.android.apps.photos"}, {"Photos", "com.google.android.gallery3d"},
            {"Gallery",
                    "com.sec.android.gallery3d"}, {"Gallery",
            "com.motorola.MotGallery2"},
            {"Htc gallery", "com.htc.album"}
    };

    /**
     * Used only by getActionKeyForPackage; the calendar spec resolves its insert intent without a
     * table.
     */
    public static final String[][] CALENDAR_APPS = {{"Htc calendar",
            "com.htc.calendar"}};

    /**
     * Fallback table for ccpl_action_calculator, whose launchers are first searched by the
     * keywords "calc" and "convert".
     */
    public static final String[][] CALCULATOR_APPS = {
            {"Calculator", "com.android.calculator2"},
            {"Htc calculator", "com.htc.calculator"},
            {"Samsung calculator", "com.sec.android.app.popupcalculator"}};

    /**
     * Candidates added next to the ACTION_SHOW_ALARMS matches for ccpl_action_clock.
     */
    public static final String[][] CLOCK_APPS = {
            {"Alarm Clock Plus", "com.vp.alarmClockPlusDock"},
            {"HTC Clock", "com.htc.android.worldclock"},
            {"Clock", "com.google.android.deskclock"},
            {"Samsung Clock", "com.sec.android.app.clockpackage"},
            {"LG Clock", "com.lge.clock"},
            {"Clock", "com.sonyericsson.organizer"}
    };

    public static final String[][] ADDRESS_APPS = {{"Htc Address",
            "com.vp.alarmClockPlusDock"}};

    /**
     * Table for the sms spec, merged with the activities that accept its sms view intent; also
     * returned as-is by getMessagingApps.
     */
    public static final String[][] MESSAGING_APPS = {
            {"WhatsApp", "com.whatsapp"}, {"Google Hangouts", "com.google.android.talk"},
            {"Google Messenger", "com.google.android.apps.messaging"}, {"Google Voice", "com.google.android.apps.googlevoice"},
            {"Facebook Messenger", "com.facebook.orca"}, {"textPlus", "com.gogii.textplus"}, {"Pinger", "com.pinger.ppa"},
            {"MightyText", "com.texty.sms"}, {"Tango", "com.sgiggle.production"}, {"KakaoTalk", "com.kakao.talk"}, {"Textfree", "com.pinger.textfree"},
            {"fring", "com.fring"}, {"Text Me!", "com.textmeinc.textme"}, {"chomp SMS", "com.p1.chompsms"}, {"textPlus Gold", "com.gogii.textplusgold"},
            {"iCall", "com.icall.android"}, {"Skype", "com.skype.raider"}, {"Kik Messenger", "kik.android"}, {"GO SMS Pro", "com.jb.gosms"},
            {"Viber", "com.viber.voip"}, {"LINE", "jp.naver.line.android"}, {"WeChat", "com.tencent.mm"}, {"Handcent SMS", "com.handcent.nextsms"},
            {"TextNow", "com.enflick.android.TextNow"}, {"BBM", "com.bbm"}, {"Telegram", "org.telegram.messenger"}, {"ChatON", "com.sec.chaton"},
            {"Yahoo Messenger", "com.yahoo.mobile.client.android.im"}, {"QQ", "com.tencent.mobileqq"}, {"DiDi", "com.didirelease.view"},
            {"chomp SMS", "com.p1.chompsms"}, {"Hi Message", "com.easyandroid.free.mms"}, {"Messages 6", "com.crazystudio.mms6"},
            {"Textra SMS", "com.textra"}, {"ICQ", "com.icq.mobile.client"}, {"Tictoc", "kr.co.tictocplus"}, {"mypeople Messenger", "net.daum.android.air"},
            {"DONTALK", "com.briniclemobile.dontalk2"}, {"Simtok", "simtalk2.p01"}, {"Agent", "ru.mail"}, {"VK Messages", "com.extradea.vk"},
            {"Vk.com Messenger", "ru.st1ng.vk"}, {"M+ Messenger", "com.mplusapp"}, {"Juiker", "org.itri"}, {"Zalo - Shoutout love", "com.zing.zalo"},
            {"Messenger Telcel", "com.synchronica.im"}, {"indoona", "com.tiscali.indoona"}, {"QQ International", "com.tencent.mobileqqi"},
            {"QQ轻聊版", "com.tencent.qqlite"}, {"QQ通讯录---最快最智能的通讯录", "com.tencent.qqphonebook"},
            {"飞信云聊版", "cn.com.fetion"}, {"MiniFetion", "com.hy.minifetion"}, {"来电通", "com.blovestorm"},
            {"微信表情大全-微信微博QQ聊天表情", "com.ywqc.show"}
    };

    /**
     * Table for ccpl_action_music, merged with the players that accept the spec's audio view
     * intent. The same package can sit under two labels; the label only affects what the chooser
     * shows.
     */
    public static final String[][] MUSIC_APPS = {{"Spotify",
            "com.spotify.music"},
            {"Pandora Internet Radio",
                    "com.pandora.android"},
            {"TuneIn Radio",
                    "tunein.player"},
            {"iHeartRadio",
                    "com.clearchannel.iheartradio.controller"},
            {"Scanner Radio",
                    "com.scannerradio"},
            {"Stitcher Radio",
                    "com.stitcher.app"},
            {"SiriusXM Internet Radio",
                    "com.sirius"},
            {"Internet Radio",
                    "com.maxxt.pcradio"},
            {"Digitally Imported Radio",
                    "com.audioaddict.di"},
            {"Jango Radio",
                    "com.jangomobile.android"},
            {"XiiaLive Internet Radio",
                    "com.android.DroidLiveLite"},
            {"8tracks radio",
                    "com.e8tracks"},
            {"AUPEO Personal Radio",
                    "com.aupeo.AupeoNextGen"},
            {"mediaU Radio",
                    "mediau.player"},
            {"Univision Radio",
                    "com.airkast.univision"},
            {"MBC Radio Mini",
                    "com.imbc.mini"},
            {"Myxer Social Radio",
                    "com.myxer.android.socialradio"},
            {"Live365 Radio",
                    "com.live365.mobile.android"},
            {"Online Radio",
                    "de.arvidg.onlineradio"},
            {"ESPN Radio",
                    "com.espn.radio"},
            {"A Online Radio",
                    "com.leadapps.android.radio"},
            {"Any Radio",
                    "InternetRadio.all"},
            {"SKY FM Internet Radio",
                    "com.audioaddict.sky"},
            {"mSpot Radio",
                    "com.mspot.android.music.mspotradiosprint"},
            {"Slacker",
                    "com.slacker.radio"},
            {"MOG Mobile Music",
                    "com.mog.android"},
            {"MixZing Music Player",
                    "com.mixzing.basic"},
            {"Shazam",
                    "com.shazam.android"},
            {"Deezer",
                    "deezer.android.app"},
            {"4shared Music",
                    "com.forshared.music"},
            {"Rdio",
                    "com.rdio.android.ui"},
            {"Last.fm",
                    "fm.last.android"},
            {"Songza",
                    "com.ad60.songza"},
            {"Music Unlimited Mobile App",
                    "com.sony.snei.mu.phone"},
            {"rad.io",
                    "de.radio.android"},
            {"Amazon MP3",
                    "com.amazon.mp3"},
            // Google play music
            {"Google Play Music",
                    "com.google.android.music"},
            {"Winamp",
                    "com.nullsoft.winamp"},
            {"SoundHound",
                    "com.melodis.midomiMusicIdentifier.freemium"},
            {"doubleTwist Music Player",
                    "com.doubleTwist.androidPlayer"},
            {"SoundCloud",
                    "com.soundcloud.android"},
            {"SoundHound",
                    "com.melodis.midomiMusicIdentifier"},
            {"Rocket Music Player",
                    "com.jrtstudio.AnotherMusicPlayer"},
            {"Music Paradise App",
                    "com.wMusicParadiseApp"},
            {"Torch Music",
                    "com.torchbrowser.music"},
            {"PlayerPro Music Player",
                    "com.tbig.playerpro"},
            {"PlayerPro Music Player Trial",
                    "com.tbig.playerprotrial"},
            {"Winamp Pro",
                    "com.nullsoft.prostub"},
            {"Android Music Player",
                    "com.jrtstudio.music"},
            {"musiXmatch Music Lyrics Player",
                    "com.musixmatch.android.lyrify"},
            {"n7player Music Player",
                    "com.n7mobile.nplayer"},
            {"Music Folder Player Free",
                    "de.zorillasoft.musicfolderplayer"},
            {"NRG Player",
                    "com.mrgreensoft.nrg.player"},
            {"Music Player for Pad/Phone",
                    "simosoftprojects.musicplayerforpad"},
            {"DoggCatcher Podcast Player",
                    "com.snoggdoggler.android.applications.doggcatcher.v1_0"},
            {"Pocket Casts",
                    "au.com.shiftyjelly.pocketcasts"},
            {"Podcast Addict",
                    "com.bambuna.podcastaddict"},
            {"Podkicker Pro",
                    "com.podkicker"},
            {"BeyondPod Podcast Manager",
                    "mobi.beyondpod"},
            {"Podkicker Podcast Player",
                    "ait.podka"},
            {"iPP Podcast Player",
                    "com.itunestoppodcastplayer.app"},
            {"NexMusic",
                    "com.locomain.nexplay"},
            {"SubSonic Music Streamer", "net.sourceforge.subsonic.androidapp"},
            {"Rhapsody", "com.rhapsody"},
            {"MusicXMatch", "com.musixmatch.android.lyrify"},
            {"GoneMAD Music Player (Trial)", "gonemad.gmmp"},
            {"jetAudio Music Player Basic", "com.jetappfactory.jetaudio"},
            {"TTPod", "com.sds.android.ttpod"},
            {"jetAudio Music Player Plus", "com.jetappfactory.jetaudioplus"},
            {"ZPlayer", "app.odesanmi.and.wpmusic"},
            {"ZPlayer Free", "app.odesanmi.and.wpmusicfree"},
    };
    /**
     * Read only by getActionKeyForPackage, which checks it just before MUSIC_APPS; both tables map
     * to ccpl_action_music, so the order between them does not change the result.
     */
    public static final String[][] MUSIC_APPS_ALT = {
            // google play music
            {"Google Play Music",
                    "com.google.android.music"},
            {"Winamp",
                    "com.nullsoft.winamp"},
            {"SoundHound",
                    "com.melodis.midomiMusicIdentifier.freemium"},
            {"doubleTwist Music Player",
                    "com.doubleTwist.androidPlayer"},
            {"SoundCloud",
                    "com.soundcloud.android"},
            {"SoundHound",
                    "com.melodis.midomiMusicIdentifier"},
            {"Rocket Music Player",
                    "com.jrtstudio.AnotherMusicPlayer"},
            {"Music Paradise App",
                    "com.wMusicParadiseApp"},
            {"Torch Music",
                    "com.torchbrowser.music"},
            {"PlayerPro Music Player",
                    "com.tbig.playerpro"},
            {"PlayerPro Music Player Trial",
                    "com.tbig.playerprotrial"},
            {"Winamp Pro",
                    "com.nullsoft.prostub"},
            {"Android Music Player",
                    "com.jrtstudio.music"},
            {"musiXmatch Music Lyrics Player",
                    "com.musixmatch.android.lyrify"},
            {"n7player Music Player",
                    "com.n7mobile.nplayer"},
            {"Music Folder Player Free",
                    "de.zorillasoft.musicfolderplayer"},
            {"NRG Player",
                    "com.mrgreensoft.nrg.player"},
            {"Music Player for Pad/Phone",
                    "simosoftprojects.musicplayerforpad"},
            {"DoggCatcher Podcast Player",
                    "com.snoggdoggler.android.applications.doggcatcher.v1_0"},
            {"Pocket Casts",
                    "au.com.shiftyjelly.pocketcasts"},
            {"Podcast Addict",
                    "com.bambuna.podcastaddict&feature"},
            {"Podkicker Pro",
                    "com.podkicker&feature=more_from_developer"},
            {"BeyondPod Podcast Manager",
                    "mobi.beyondpod"},
            {"Podkicker Podcast Player",
                    "ait.podka"},
            {"iPP Podcast Player",
                    "com.itunestoppodcastplayer.app"},
            // spotify
            {"Spotify",
                    "com.spotify.mobile.android.ui"},
            {"Pandora Internet Radio",
                    "com.pandora.android"},
            {"TuneIn Radio",
                    "tunein.player"},
            {"iHeartRadio",
                    "com.clearchannel.iheartradio.controller"},
            {"Scanner Radio",
                    "com.scannerradio"},
            {"Stitcher Radio",
                    "com.stitcher.app"},
            {"SiriusXM Internet Radio",
                    "com.sirius"},
            {"Internet Radio",
                    "com.maxxt.pcradio"},
            {"Digitally Imported Radio",
                    "com.audioaddict.di"},
            {"Jango Radio",
                    "com.jangomobile.android"},
            {"XiiaLive Internet Radio",
                    "com.android.DroidLiveLite"},
            {"8tracks radio",
                    "com.e8tracks"},
            {"AUPEO Personal Radio",
                    "com.aupeo.AupeoNextGen"},
            {"mediaU Radio",
                    "mediau.player"},
            {"Univision Radio",
                    "com.airkast.univision"},
            {"MBC Radio Mini",
                    "com.imbc.mini"},
            {"Myxer Social Radio",
                    "com.myxer.android.socialradio"},
            {"Live365 Radio",
                    "com.live365.mobile.android"},
            {"Online Radio",
                    "de.arvidg.onlineradio"},
            {"ESPN Radio",
                    "com.espn.radio"},
            {"A Online Radio",
                    "com.leadapps.android.radio"},
            {"Any Radio",
                    "InternetRadio.all"},
            {"SKY FM Internet Radio",
                    "com.audioaddict.sky"},
            {"mSpot Radio",
                    "com.mspot.android.music.mspotradiosprint"},
            {"Slacker",
                    "com.slacker.radio"},
            {"MOG Mobile Music",
                    "com.mog.android"},
            {"Rhapsody",
                    "com.rhapsody"},
            {"MixZing Music Player",
                    "com.mixzing.basic"},
            {"Shazam",
                    "com.shazam.android"},
            {"Deezer",
                    "deezer.android.app"},
            {"4shared Music",
                    "com.forshared.music"},
            {"Rdio",
                    "com.rdio.android.ui"},
            {"Last.fm",
                    "fm.last.android"},
            {"Songza",
                    "com.ad60.songza"},
            {"Music Unlimited Mobile App",
                    "com.sony.snei.mu.phone"},
            {"rad.io",
                    "de.radio.android"},
            // amazon mp3
            {"Amazon MP3",
                    "com.amazon.mp3"},
            {"NexMusic",
                    "com.locomain.nexplay"},
            {"SubSonic Music Streamer", "net.sourceforge.subsonic.androidapp"},
            {"MusicXMatch", "com.musixmatch.android.lyrify"},
            {"GoneMAD Music Player (Trial)", "gonemad.gmmp"},
            {"jetAudio Music Player Basic", "com.jetappfactory.jetaudio"},
            {"TTPod", "com.sds.android.ttpod"},
            {"jetAudio Music Player Plus", "com.jetappfactory.jetaudioplus"},
            {"ZPlayer", "app.odesanmi.and.wpmusic"},
            {"ZPlayer Free", "app.odesanmi.and.wpmusicfree"},
    };

    /**
     * Table for ccpl_action_note, a WITH_LIST spec, and for the note branch of
     * getActionKeyForPackage.
     */
    public static final String[][] NOTES_APPS = {{"Evernote",
            "com.evernote"}, {"Google Keep",
            "com.google.android.keep"}, {"ColorNote Notepad Notes", "com.socialnmobile.dictapps.notepad.color.note"},
            {"GNotes - Sync Notes with Gmail", "org.dayup.gnotes"}, {"Trello - Organize Anything", "com.trello"},
            {"FreeNote 7.9.8", "com.suishouxie.freenote"}, {"InkPad Notepad - Notes - To do", "com.workpail.inkpad.notepad.notes"},
            {"Classic Notes Lite + App Box", "com.flufflydelusions.app.enotesclassiclite"},
            {"Catch Notes", "com.threebanana.notes"}, {"Flava™ - Note/Journal", "net.greenmon.flava"}, {"ListNote Speech/Text Notepad", "com.khymaera.android.listnotefree"},
            {"Pesoguin Memo Pad Penguin note", "org.artsplanet.android.pesomemo"}, {"OI Notepad", "org.openintents.notepad"},
            {"Papyrus - Natural Note Taking", "com.steadfastinnovation.android.projectpapyrus"}, {"Simple Notepad", "org.mightyfrog.android.simplenotepad"},
            {"Safe Notes", "com.isbell.ben.safenotes"}, {"SecureMemo", "kr.co.bitek.android.memo"}, {"Sticky", "com.tokasiki.android.sticky"},
            {"Quick Note sticky note widget", "com.movinapp.quicknote"}, {"QuickNote Notepad Notes", "com.xllusion.quicknote"},
            {"NotePad", "com.mediafill.android.notepad2"}, {"Note Everything", "de.softxperience.android.noteeverything"},
            {"Astrid Tasks & To-do List", "com.timsu.astrid"}, {"GTasks: To-Do List & Task List", "org.dayup.gtask"},
            {"Wunderlist - To-do & Task List", "com.wunderkinder.wunderlistandroid"}, {"Remember the Milk", "com.rememberthemilk.MobileRTM"},
            {"Notepad", "ru.andrey.notepad"}, {"Do it (Tomorrow)", "com.adylitica.android.DoItTomorrow"}, {"Task List", "com.taskos"},
            {"Handrite note Notepad Lite", "my.handrite"}, {"Cozi Calendar & Shopping Lists", "com.cozi.androidfree"},
            {"MobisleNotes - Notepad", "mobisle.mobisleNotesADC"}, {"OnePunch Notes", "com.breadusoft.punchmemo"},
            {"AA Task (Schedule & Memo)", "my.Frank"}, {"GenialWriting", "com.zenpie.genialwriting"}, {"Task List - To Do List", "no.intellicom.tasklist"},
            {"Any.do To-do List & Task List", "com.anydo"}, {"AK Notepad", "com.akproduction.notepad"}, {"Fast notepad", "com.taxaly.noteme"},
            {"Notes", "com.android.demo.notepad3"}, {"GO Note Widget", "com.gau.go.launcherex.gowidget.notewidget"}
    };

    /**
     * Table for ccpl_action_email, and the first table getActionKeyForPackage checks, so a package
     * found here wins over every later table.
     */
    public static final String[][] EMAIL_APPS = {{"Gmail", "com.google.android.gm"},
            {"Touchdown", "com.nitrodesk.droid20.nitroid"},
            {"Mail.com", "com.mail.mobile.android.mail"},
            {"Mail.Ru", "ru.mail.mailapp"},
            {"Aqua Mail", "org.kman.AquaMail"},
            {"K-9 Mail", "com.fsck.k9"},
            {"Naver Mail", "com.nhn.android.mail"},
            {"Yandex.Mail", "ru.yandex.mail"},
            {"Daum Mail", "net.daum.android.mail"},
            {"Windows Live Hotmail", "com.clearhub.wl"},
            {"Moxier Mail", "com.emtrace.hermes"},
            {"MailDroid", "com.maildroid"},
            {"my Secure Mail", "pl.mobileexperts.securemail"},
            {"Kaiten Mail", "com.kaitenmail"},
            {"GW Mail", "com.ghostpattern.gwmail"},
            {"Web@Mail", "com.mail.conkret"},
            {"K-@ Mail Pro", "com.onegravity.k10.pro2"},
            {"Zeus Mail", "com.leokay.windroid"},
            {"Kaiten Mail", "com.kaitenmail.adsupported"},
            {"K-@ Mail", "com.onegravity.k10.free"},
            {"SolMail", "net.daum.android.solmail"},
            {"Moxier Mail for Tablet", "com.moxier.mail.tablet.trial"},
            {"Aico Mail", "com.huawei.dsm.mail"},
            {"Web Mail Lite", "com.outlookweb"},
            {"Yahoo Mail", "com.yahoo.mobile.client.android.mail"},
            {"Outlook.com", "com.outlook.Z7"},
            {"WEB.DE Mail", "de.web.mobile.android.mail"},
            {"GMX Mail", "de.gmx.mobile.android.mail"},
            {"SFR Mail", "com.sfr.android.sfrmail"},
            {"Mail Orange", "com.orange.mail.fr"},
            {"Libero Mail", "com.mattiasetzuapp.liberomail"},

            {"MailDroid Pro", "com.maildroid.pro"}};

    /**
     * Registry of every launchable action, searched linearly by ActionSpec.findAction, which
     * returns the first spec with an equal key. Each spec's constructor decides which of intent,
     * packages and keywords are set; the others stay null, so a WITH_LIST spec has no intent and
     * only the email and calculator specs have keywords. QUERY_ANDROID covers phone, calendar,
     * internet, contacts, batteryinfo, search and setting; QUERY_ANDROID_AND_QUERY_LIST covers
     * sms, camera, gallery, music and clock; calculator is the one title search; five generics are
     * USER_SELECT.
     */
    public static ActionSpec[] ACTIONS = {new ActionSpec(
            "ccpl_action_phone",
            R.string.app_name_phone,
            R.drawable.ccpl_app_telephone,
            new Intent(Intent.ACTION_DIAL),
            true,
            QueryType.QUERY_ANDROID),
            new ActionSpec(
                    "ccpl_action_sms",
                    R.string.app_name_message,
                    R.drawable.ccpl_app_message,
                    new Intent(Intent.ACTION_VIEW).putExtra("sms_body",
                            "The SMS text")
                            .setType("vnd.android-dir/mms-sms"),
                    false,
                    MESSAGING_APPS,
                    QueryType.QUERY_ANDROID_AND_QUERY_LIST
            ),
            new ActionSpec(
                    "ccpl_action_calendar",
                    R.string.app_name_calender,
                    R.drawable.ccpl_app_calendar,
                    new Intent(Intent.ACTION_INSERT).setData(
                            CalendarContract.Events.CONTENT_URI),
                    QueryType.QUERY_ANDROID

            ),
            new ActionSpec(
                    "ccpl_action_internet",
                    R.string.app_name_browser,
                    R.drawable.ccpl_app_browser,
                    new Intent().setClassName("jp.obtenor.app.cocoppa",
                            "jp.obtenor.app.cocoppa.home.SearchWidgetActivity"),
                    true,
                    QueryType.QUERY_ANDROID
            ),
            new ActionSpec(
                    "ccpl_action_contacts",
                    R.string.app_name_contacts,
                    R.drawable.ccpl_app_address,
                    new Intent("com.android.contacts.action.LIST_CONTACTS"),
                    true,
                    QueryType.QUERY_ANDROID
            ),
            new ActionSpec(
                    "ccpl_action_camera",
                    R.string.app_name_camera,
                    R.drawable.ccpl_app_camera,
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                    true,
                    CAMERA_APPS,
                    QueryType.QUERY_ANDROID_AND_QUERY_LIST

            ),
            new ActionSpec(
                    "ccpl_action_gallery",
                    R.string.app_name_gallery,
                    R.drawable.ccpl_app_photo,
                    new Intent(Intent.ACTION_PICK).setType("image/*"),
                    true,
                    GALLERY_APPS,
                    QueryType.QUERY_ANDROID_AND_QUERY_LIST


            ),
            new ActionSpec(
                    "ccpl_action_email",
                    R.string.app_name_mail,
                    R.drawable.ccpl_app_mail,
                    new String[]{"mail"},
                    EMAIL_APPS,
                    QueryType.WITH_LIST

            ),
            new ActionSpec(
                    "ccpl_action_music",
                    R.string.app_name_music,
                    R.drawable.ccpl_app_music,
                    new Intent(Intent.ACTION_VIEW).setDataAndType(
                            Uri.parse("file:///sdcard/abc_xyz.mp3"),
                            "audio/mp3"),
                    false,
                    MUSIC_APPS,
                    QueryType.QUERY_ANDROID_AND_QUERY_LIST

            ),
            new ActionSpec(
                    "ccpl_action_batteryinfo",
                    R.string.action_battery,
                    R.drawable.ccpl_app_address,
                    new Intent(
                            "android.intent.action.POWER_USAGE_SUMMARY"),
                    true,
                    QueryType.QUERY_ANDROID

            ),
            new ActionSpec(
                    "ccpl_action_video",
                    R.string.app_name_video,
                    R.drawable.ccpl_app_video,
                    VIDEO_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_googleplay",
                    R.string.app_name_store,
                    R.drawable.ccpl_app_video,
                    PLAY_STORE_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_maps",
                    R.string.app_name_map,
                    R.drawable.ccpl_app_map,
                    MAP_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_search",
                    R.string.action_search,
                    R.drawable.app_action_icon_search,
                    new Intent().setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.SearchWidgetActivity"),
                    true,
                    QueryType.QUERY_ANDROID
            ),
            new ActionSpec(
                    "ccpl_action_cocoppa",
                    R.string.app_name_cocoppa,
                    R.drawable.ccpl_app_cocoppa,
                    COCOPPA_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_generic1",
                    R.string.action_generic,
                    R.drawable.app_action_icon_reddit,
                    COCOPPA_APPS,
                    QueryType.USER_SELECT


            ),
            new ActionSpec(
                    "ccpl_action_generic2",
                    R.string.action_generic,
                    R.drawable.app_action_icon_reddit,
                    COCOPPA_APPS,
                    QueryType.USER_SELECT


            ),
            new ActionSpec(
                    "ccpl_action_generic3",
                    R.string.action_generic,
                    R.drawable.app_action_icon_reddit,
                    COCOPPA_APPS,
                    QueryType.USER_SELECT


            ),
            new ActionSpec(
                    "ccpl_action_generic4",
                    R.string.action_generic,
                    R.drawable.app_action_icon_reddit,
                    COCOPPA_APPS,
                    QueryType.USER_SELECT


            ),
            new ActionSpec(
                    "ccpl_action_generic5",
                    R.string.action_generic,
                    R.drawable.app_action_icon_reddit,
                    COCOPPA_APPS,
                    QueryType.USER_SELECT


            ),
            new ActionSpec(
                    "ccpl_action_setting",
                    R.string.app_name_setting,
                    R.drawable.app_action_icon_settings,
                    new Intent(
                            "android.settings.SETTINGS"),
                    true,
                    QueryType.QUERY_ANDROID

            ),
            new ActionSpec(
                    "ccpl_action_facebook",
                    R.string.app_name_facebook,
                    R.drawable.ccpl_app_facebook,
                    FACEBOOK_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_twitter",
                    R.string.app_name_twitter,
                    R.drawable.ccpl_app_twitter,
                    TWITTER_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_instagram",
                    R.string.app_name_instagram,
                    R.drawable.ccpl_app_instagram,
                    INSTAGRAM_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_skype",
                    R.string.app_name_skype,
                    R.drawable.ccpl_app_skype,
                    SKYPE_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_weather",
                    R.string.app_name_weather,
                    R.drawable.ccpl_app_weather,
                    WEATHER_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_calculator",
                    R.string.app_name_calculator,
                    R.drawable.ccpl_app_calculator,
                    new String[]{"calc", "convert"},
                    CALCULATOR_APPS,
                    QueryType.QUERY_BY_TITLE_AND_QUERY_LIST
            ),
            new ActionSpec(
                    "ccpl_action_whatsapp",
                    R.string.app_name_whatsapp,
                    R.drawable.ccpl_app_wam,
                    WHATSAPP_APPS,
                    QueryType.WITH_LIST
            ),
            new ActionSpec(
                    "ccpl_action_snapchat",
                    R.string.app_name_snapchat,
                    R.drawable.ccpl_app_snapchat,
                    SNAPCHAT_APPS,
                    QueryType.WITH_LIST
            ),

            new ActionSpec(
                    "ccpl_action_clock",
                    R.string.app_name_clock,
                    R.drawable.ccpl_app_clock,
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS),
                    true,
                    CLOCK_APPS,
                    QueryType.QUERY_ANDROID_AND_QUERY_LIST

            ),

            new ActionSpec(
                    "ccpl_action_note",
                    R.string.app_name_notes,
                    R.drawable.ccpl_app_memo,
                    NOTES_APPS,
                    QueryType.WITH_LIST
            )
    };

    /**
     * The 17 keys that resetDefaultApps clears and makeInitialDefaultApps tries to pre-fill. Each
     * has a matching spec in ACTIONS, so findAction never returns null for them; keys not listed
     * here, such as camera, music or clock, are left untouched by both methods.
     */
    private static final String[] ACTION_KEYS = {
            "ccpl_action_twitter",
            "ccpl_action_facebook",
            "ccpl_action_cocoppa",
            "ccpl_action_email",
            "ccpl_action_video",
            "ccpl_action_googleplay",
            "ccpl_action_maps",
            "ccpl_action_instagram",
            "ccpl_action_skype",
            "ccpl_action_weather",
            "ccpl_action_whatsapp",
            "ccpl_action_snapchat",
            "ccpl_action_note",
            "ccpl_action_calculator",
            "ccpl_action_phone",
            "ccpl_action_calendar",
            "ccpl_action_contacts"
    };

    /**
     * Returns the shared table itself, not a copy, so a write into the returned array changes
     * MESSAGING_APPS for every later reader.
     */
    public static String[][] getMessagingApps() {
        return MESSAGING_APPS;
    }

    /**
     * Calls ThemerPrefs.saveAction with a null intent for each key in ACTION_KEYS, in array order;
     * saved intents for keys outside ACTION_KEYS are not touched.
     */
    public static void resetDefaultApps(final Context context) {
        for (int i = 0; i < ACTION_KEYS.length; i++) {
            ActionSpec action = ActionSpec.findAction(ACTION_KEYS[i]);
            ThemerPrefs.saveAction(action.key, (Intent) null);
        }
    }

    /**
     * Walks ACTION_KEYS and saves a launch intent only where the choice is unambiguous: exactly
     * one installed table package, or exactly one launcher activity in the resolved or installed
     * package. Nothing is started and no dialog opens; when several candidates exist the key keeps
     * whatever it had, and the choice is made later through launchAction.
     */
    public static void makeInitialDefaultApps(final Context context) {
        DebugLog.debug("IntentUtil", "makeinitialdefaultapp");
        for (int i = 0; i < ACTION_KEYS.length; i++) {
            ActionSpec action = ActionSpec.findAction(ACTION_KEYS[i]);
            // WITH_LIST: count installed table rows. Example: with two packages from the twitter
            // table installed, packageList has two rows and nothing is saved; with exactly one,
            // its launch intent is saved.
            if (action.queryType == QueryType.WITH_LIST) {
                ArrayList<String[]> packageList = new ArrayList<String[]>();
                try {
                    for (String[] entry : action.packages) {
                        DebugLog.debug("IntentUtil", entry + "");
                        if (isPackageInstalled(context, entry[1])) {
                            packageList.add(entry);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.debug("IntentUtil", e.toString());
                }
                if (packageList.size() == 1) {
                    try {
                        // getLaunchIntent returns null for a package without a launch entry;
                        // setFlags then throws, and the catch logs it instead of saving.
                        Intent intent = IntentUtil.getLaunchIntent(context, packageList.get(0)[1]);
                        // setFlags replaces any flags the launch intent carried, leaving
                        // FLAG_ACTIVITY_NEW_TASK as the only one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ThemerPrefs.saveAction(action.key, intent);
                    } catch (Exception e) {
                        Log.e("IntentUtil", "error update", e);
                    }
                }
            } else if (action.queryType == QueryType.QUERY_ANDROID) {
                // QUERY_ANDROID: find the app the system would pick for the spec's intent, as
                // resolveIntentActivity reports it.
                Intent android_intent = getActionIntent(action);
                Intent resolved = resolveIntentActivity(context, android_intent,
                        action.useComponentClass);
                // resolved is null when nothing handles the intent, when the system resolver would
                // answer, or when the resolved package has no launch intent; nothing is saved in
                // those cases.
                if (resolved != null) {
                    try {
                        final PackageManager packageManager = context.getPackageManager();
                        final Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                                null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // resolved carries a component here, because it comes either from
                        // getLaunchIntentForPackage or from setClassName in resolveIntentActivity.
                        mainIntent.setPackage(resolved.getComponent().getPackageName());
                        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
                        // Save only when that package has exactly one launcher activity; with two
                        // or more the entry point is ambiguous and the key stays as it was.
                        if (pkgAppsList.size() == 1) {
                            Intent launch_intent = buildLaunchIntent(pkgAppsList.get(0).activityInfo);
                            ThemerPrefs.saveAction(action.key, launch_intent);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            } else if (action.queryType == QueryType.QUERY_ANDROID_AND_QUERY_LIST) {
                // QUERY_ANDROID_AND_QUERY_LIST: proceed only if at least one activity answers the
                // spec's intent under MATCH_DEFAULT_ONLY.
                Intent android_intent = getActionIntent(action);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> androidmatch = pm.queryIntentActivities(
                        android_intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (androidmatch.size() != 0) {
                    ArrayList<String[]> packageList = new ArrayList<String[]>();
                    for (String[] entry : action.packages) {
                        if (isPackageInstalled(context, entry[1])) {
                            packageList.add(entry);
                        }
                    }
                    // packageNames holds row labels (index 0), so the filter below compares
                    // activity labels against table labels, not package names.
                    String[] packageNames = new String[packageList.size()];
                    int j = 0;
                    for (String[] element : packageList) {
                        packageNames[j] = element[0];
                        j++;
                    }
                    if (packageList.size() != 0) {
                        // Iterates from the end so each remove(h) only shifts entries already
                        // visited.
                        for (int h = androidmatch.size() - 1; h >= 0; h--) {
                            if (containString(packageNames, androidmatch.get(h)
                                    .loadLabel(pm).toString())) {
                                androidmatch.remove(h);
                            }
                        }
                        String[] numbers = new String[androidmatch.size()];
                        j = 0;
                        for (ResolveInfo ri : androidmatch) {
                            numbers[j++] = ri.loadLabel(pm).toString();
                        }
                        final ArrayList<String[]> launchApps = new ArrayList<String[]>();
                        for (ResolveInfo ri : androidmatch) {
                            launchApps
                                    .add(new String[]{
                                            ri.loadLabel(pm).toString(),
                                            ri.activityInfo.packageName
                                    });
                        }
                        for (String[] item : packageList) {
                            launchApps.add(item);
                        }
                        try {
                            // Only the launcher activities of installed table packages are
                            // counted; intent matches play no part here. Example: one installed
                            // table package with one launcher activity gives a size of 1, and that
                            // activity's intent is saved.
                            List<ResolveInfo> pkgAppsList = new ArrayList<ResolveInfo>();
                            for (String[] item : packageList) {
                                Intent mainIntent = new Intent(
                                        Intent.ACTION_MAIN, null);
                                mainIntent
                                        .addCategory(Intent.CATEGORY_LAUNCHER);
                                mainIntent.setPackage(item[1]);
                                pkgAppsList.addAll(pm
                                        .queryIntentActivities(mainIntent, 0));
                            }
                            if (pkgAppsList.size() == 1) {
                                // buildLaunchIntent names that exact launcher activity and already
                                // carries FLAG_ACTIVITY_NEW_TASK.
                                Intent launch_intent = buildLaunchIntent(pkgAppsList.get(0).activityInfo);
                                ThemerPrefs.saveAction(action.key, launch_intent);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            } else if (action.queryType == QueryType.QUERY_BY_TITLE_AND_QUERY_LIST) {
                // QUERY_BY_TITLE_AND_QUERY_LIST: first search launcher labels for the spec's
                // keywords; for the calculator spec a label such as "Calculator" matches because
                // its lowercase form contains "calc".
                DebugLog.debug("makedefault", action.key);
                PackageManager packageManager = context.getPackageManager();
                ArrayList<ResolveInfo> launchers = findLaunchersByLabel(
                        packageManager, action.keywords);
                DebugLog.debug("makedefault", launchers + "");
                // The table is consulted only when at most one launcher matched the keywords; two
                // or more matches leave the choice to showDefaultChooser at launch time. The
                // saving rule is then the WITH_LIST one: exactly one installed table package.
                if (launchers.size() <= 1) {
                    ArrayList<String[]> packageList = new ArrayList<String[]>();
                    try {
                        for (String[] entry : action.packages) {
                            DebugLog.debug("IntentUtil", entry + "");
                            if (isPackageInstalled(context, entry[1])) {
                                packageList.add(entry);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.debug("IntentUtil", e.toString());
                    }
                    if (packageList.size() == 1) {
                        try {
                            Intent intent = IntentUtil.getLaunchIntent(context,
                                    packageList.get(0)[1]);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ThemerPrefs.saveAction(action.key, intent);
                        } catch (Exception e) {
                            Log.e("IntentUtil", "error update", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point by key. Returns false for an unknown key, for USER_SELECT specs and, apart from
     * ccpl_action_cocoppa, for WITH_LIST specs with no installed table package. In every other
     * case it calls launchAction and returns true, even if that call starts nothing or only shows
     * a chooser.
     */
    public static boolean launchActionByKey(Context context, String key) {
        ActionSpec spec;
        DebugLog.debug("IntentUtil", key);
        // findAction returns null for any key not in ACTIONS, which ends here with false.
        spec = ActionSpec.findAction(key);
        if (spec == null) {
            return false;
        }
        DebugLog.debug("IntentUtil", spec.queryType + "");

        // USER_SELECT specs are never launched from here, so a saved intent for a generic key is
        // not replayed through this method.
        if (spec.queryType == QueryType.USER_SELECT) {
            return false;
        }
        // WITH_LIST: at least one installed table package is required before launching.
        if (spec.queryType == QueryType.WITH_LIST) {
            try {
                // The ccpl_action_cocoppa key skips the installed check so that launchFromTable
                // can open its store page when the package is missing.
                if (!spec.key.equals("ccpl_action_cocoppa")) {
                    // Any single installed row is enough; the loop only ever sets the flag, so
                    // scanning on after a hit does not change the result.
                    boolean installed = false;
                    for (String[] entry : spec.packages) {
                        if (isPackageInstalled(context, entry[1])) {
                            installed = true;
                        }
                    }
                    if (installed == false) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // A failure while checking, such as a spec whose packages is null, is treated as
                // nothing installed.
                return false;
            }
        }
        launchAction(context, spec);
        return true;
    }

    /**
     * Replays the intent saved for spec.key first; only when there is none, or it cannot be
     * started, does it run the strategy for the spec's queryType. Strategies that start an app or
     * receive a chooser click save the intent they used, so a later call can take the stored path.
     */
    public static void launchAction(Context context, ActionSpec spec) {
        if (tryStoredIntent(context, spec)) {
            return;
        }
        if (spec.queryType == QueryType.WITH_LIST) {
            launchFromTable(context, spec);
        } else if (spec.queryType == QueryType.QUERY_ANDROID) {
            launchActionActivity(context, spec);
        } else if (spec.queryType == QueryType.QUERY_ANDROID_AND_QUERY_LIST) {
            launchAmongInstalled(context, spec);
        } else if (spec.queryType == QueryType.QUERY_BY_TITLE_AND_QUERY_LIST) {
            showDefaultChooser(context, spec);
        } else if (spec.queryType != QueryType.USER_SELECT) {
            Toast.makeText(context, "FAILED", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Strategy for QUERY_BY_TITLE_AND_QUERY_LIST. With no installed table package, the keyword
     * search alone decides (showAppPicker). Otherwise, launchers whose label equals an installed
     * table label are removed, and the remaining keyword matches, then the installed table apps,
     * are offered in a dialog.
     */
    private static void showDefaultChooser(final Context context,
                                           final ActionSpec spec) {
        PackageManager packageManager = context.getPackageManager();
        // Keyword matches on launcher labels, or on activity class names when no label matches.
        final ArrayList<ResolveInfo> resolveInfoList = findLaunchersByLabel(
                packageManager, spec.keywords);
        // With no keyword match at all, only the table decides; launchFromTable may start the
        // single installed package, offer several, or do nothing when none is installed.
        if (resolveInfoList.size() == 0) {
            launchFromTable(context, spec);
            return;
        }
        final ArrayList<String[]> packageList = new ArrayList<String[]>();
        for (String[] entry : spec.packages) {
            if (isPackageInstalled(context, entry[1])) {
                packageList.add(entry);
            }
        }
        // Labels, not package names, are collected, because the keyword matches are compared below
        // by their display labels.
        String[] packageNames = new String[packageList.size()];
        int j = 0;
        for (String[] element : packageList) {
            packageNames[j] = element[0];
            j++;
        }
        if (packageList.size() == 0) {
            // showAppPicker repeats the keyword query itself rather than reusing resolveInfoList,
            // and decides between a toast, a direct start and a dialog.
            showAppPicker(context, spec);
        } else {
            // drop query results whose label matches an installed app from the list
            for (int h = resolveInfoList.size() - 1; h >= 0; h--) {
                String match = resolveInfoList.get(h).loadLabel(packageManager)
                        .toString();
                if (containString(packageNames, match)) {
                    resolveInfoList.remove(h);
                }
            }

            // labels is sized after the removals, so labels.length is the number of keyword rows
            // at the top of the dialog and the split point the click handler uses.
            final String[] labels = new String[resolveInfoList.size()];
            j = 0;
            for (ResolveInfo ri : resolveInfoList) {
                labels[j++] = ri.loadLabel(packageManager).toString();
            }

            // If a chooser is already showing, the call does nothing at all.
            if (currentDialog == null || !currentDialog.isShowing()) {
                // Order matters: keyword rows first, then table rows, matching the index split in
                // onItemClick.
                final ArrayList<String[]> launchApps = new ArrayList<String[]>();
                for (ResolveInfo ri : resolveInfoList) {
                    launchApps
                            .add(new String[]{ri.loadLabel(packageManager).toString(),
                                    ri.activityInfo.packageName});
                }
                for (String[] item : packageList) {
                    launchApps.add(item);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(
                        R.layout.dialog_select_default_app, null);
                ListView lv = (ListView) view.findViewById(R.id.listview);
                lv.setAdapter(new AppListAdapter(context,
                        R.layout.dialog_select_default_app, launchApps));
                lv.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Example: with 2 remaining keyword matches and 3 installed table rows,
                        // positions 0 and 1 launch resolveInfoList entries, and position 4 maps to
                        // packageList index 4 - 2 = 2.
                        if (position < labels.length) {
                            try {
                                // Starts the package's default launch intent, not the matched
                                // activity; a null launch intent throws inside the try, and the
                                // key's saved intent is set to null.
                                Intent intent = IntentUtil.getLaunchIntent(context,
                                        resolveInfoList.get(position).activityInfo.packageName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // Saved only after startActivity returns, so a failed start never
                                // stores this intent.
                                ThemerPrefs.saveAction(spec.key, intent);
                            } catch (Exception e) {
                                ThemerPrefs.saveAction(spec.key, (Intent) null);
                            }
                        } else {
                            int index = position - labels.length;
                            try {
                                Intent intent = IntentUtil.getLaunchIntent(context,
                                        packageList.get(index)[1]);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                ThemerPrefs.saveAction(spec.key, intent);
                            } catch (Exception e) {
                                // Unlike the keyword branch, a failure here is only logged and the
                                // saved intent is left as it was.
                                Log.e("IntentUtil", "tryLaunchFromList error",
                                        e);
                            }
                        }
                        // Clearing currentDialog lets the next chooser request open a new dialog.
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                            currentDialog = null;
                        }
                    }
                });
                builder.setView(view);
                currentDialog = builder.create();
                currentDialog.show();
            }
        }
    }

    /**
     * Returns launcher activities whose label contains any keyword, case-insensitively, each at
     * most once thanks to the break. Only when no label matches does a second pass test activity
     * class names the same way. keywords must be non-null whenever the device reports any
     * launcher, as its length is read for each one; an empty keywords array yields an empty list.
     */
    public static ArrayList<ResolveInfo> findLaunchersByLabel(
            PackageManager packageManager, String[] keywords) {
        ArrayList<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchers = packageManager.queryIntentActivities(
                intent, 0);
        for (ResolveInfo ri : launchers) {
            for (int i = 0; i < keywords.length; i++) {
                if (ri.loadLabel(packageManager).toString().toLowerCase()
                        .contains((keywords[i].toLowerCase()))) {
                    resolveInfoList.add(ri);
                    break;
                }
            }
        }

        // fall back to matching activity class names
        if (resolveInfoList.isEmpty()) {
            for (ResolveInfo ri : launchers) {
                for (int i = 0; i < keywords.length; i++) {
                    if (ri.activityInfo.name.toLowerCase().contains(
                            (keywords[i].toLowerCase()))) {
                        resolveInfoList.add(ri);
                        break;
                    }
                }
            }
        }
        return resolveInfoList;
    }

    /**
     * Keyword-only picker used when no table package is installed: zero matches give a toast, one
     * match starts at once and is saved, more open a list dialog. The whole method, toast
     * included, is skipped while another chooser is showing.
     */
    private static void showAppPicker(final Context context,
                                      final ActionSpec spec) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            DebugLog.debug("IntentUtil", spec.key);
            PackageManager packageManager = context.getPackageManager();
            final ArrayList<ResolveInfo> resolveInfoList = findLaunchersByLabel(
                    packageManager, spec.keywords);

            // Rows are built in resolveInfoList order, so a dialog position indexes
            // resolveInfoList directly.
            final ArrayList<String[]> launchApps = new ArrayList<String[]>();
            for (ResolveInfo ri : resolveInfoList) {
                launchApps
                        .add(new String[]{ri.loadLabel(packageManager)
                                .toString(), ri.activityInfo.packageName});
            }
            if (resolveInfoList.size() == 0) {
                Toast.makeText(context, "No matching app found",
                        Toast.LENGTH_SHORT).show();
            } else if (resolveInfoList.size() == 1) {
                try {
                    // Uses the match's package launch intent; if the package has none, setFlags
                    // throws and the saved intent for the key is set to null.
                    Intent intent = IntentUtil.getLaunchIntent(context,
                            resolveInfoList.get(0).activityInfo.packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ThemerPrefs.saveAction(spec.key, intent);
                } catch (Exception e) {
                    ThemerPrefs.saveAction(spec.key, (Intent) null);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(
                        R.layout.dialog_select_default_app, null);
                ListView lv = (ListView) view.findViewById(R.id.listview);
                lv.setAdapter(new AppListAdapter(context,
                        R.layout.dialog_select_default_app, launchApps));
                lv.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        DebugLog.debug("IntentUtil", "position=" + position);
                        try {
                            Intent intent = IntentUtil.getLaunchIntent(context,
                                    resolveInfoList.get(position).activityInfo.packageName);
                            DebugLog.debug("IntentUtil", "tryLaunchFromAndroidStringMatch: position="
                                    + position + "packageName="
                                    + resolveInfoList.get(position).activityInfo.packageName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            ThemerPrefs.saveAction(spec.key, intent);
                        } catch (Exception e) {
                            ThemerPrefs.saveAction(spec.key, (Intent) null);
                        }
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                            currentDialog = null;
                        }
                    }
                });
                builder.setView(view);
                currentDialog = builder.create();
                currentDialog.show();
            }
        }
    }

    /**
     * Launches from the action's package table. With 0 installed packages it opens the store
     * page only for the ccpl_action_cocoppa key and otherwise does nothing.
     * Exactly 1 goes to launchPackage, and more go through launchFromPackageList, which may show a
     * chooser.
     */
    private static void launchFromTable(final Context context,
                                         final ActionSpec spec) {
        ArrayList<String[]> packageList = new ArrayList<String[]>();
        // A null packages array throws inside the try and leaves packageList empty, which then
        // takes the no-installed-package path.
        try {
            for (String[] entry : spec.packages) {
                if (isPackageInstalled(context, entry[1])) {
                    packageList.add(entry);
                }
            }
        } catch (Exception e) {
            DebugLog.debug("IntentUtil", e.toString());
        }
        if (packageList.size() == 0) {
            // The null check on key guards the equals call; for any other key nothing is started
            // and no message is shown.
            if (spec.key != null && spec.key.equals("ccpl_action_cocoppa")) {
                try {
                    // The store address is fixed for this key and independent of spec.packages; a
                    // missing handler for the view intent is caught and logged.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=jp.obtenor.app.cocoppa&referrer=utm_source%3Dccph%26utm_campaign%3Dtheme")));
                } catch (Exception e) {
                    DebugLog.error("error", "error", e);
                }
            }
        } else if (packageList.size() == 1) {
            // Exactly one installed row: only that package's launcher activities are considered.
            launchPackage(context, spec, packageList.get(0)[1]);
        } else {
            launchFromPackageList(context, spec, packageList);
        }
    }

    /**
     * Starts one package: lists its launcher activities, starts the only one and saves it, or
     * shows a chooser over them when there are several. A package with none is only logged. Any
     * failure, including a chooser that throws, sets the saved intent for the key to null.
     */
    private static void launchPackage(final Context context,
                                      final ActionSpec spec, String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                    null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
            if (list.size() == 0) {
                DebugLog.debug("IntentUtil", "tryLaunchFromList can not find app");
            } else if (list.size() == 1) {
                Intent intent = buildLaunchIntent(list.get(0).activityInfo);
                context.startActivity(intent);
                ThemerPrefs.saveAction(spec.key, intent);
            } else if (list.size() > 1) {
                // Several launcher activities in one package: the user picks one, and that exact
                // activity is what gets saved.
                showAppChooser(context, spec, list);
            }
        } catch (Exception e) {
            ThemerPrefs.saveAction(spec.key, (Intent) null);
        }
    }

    /**
     * Collects the launcher activities of every row's package into one list and decides on its
     * size, as launchPackage does for a single package. Example: two rows whose packages have 1
     * and 2 launchers give 3 entries and a chooser; two rows with one launcher in total start it
     * directly. Only index 1 of each row is read.
     */
    private static void launchFromPackageList(final Context context,
                                              final ActionSpec spec, ArrayList<String[]> packageList) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = new ArrayList<ResolveInfo>();
            for (String[] entry : packageList) {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                        null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(entry[1]);
                list.addAll(packageManager.queryIntentActivities(mainIntent, 0));
            }
            if (list.size() == 0) {
                DebugLog.debug("IntentUtil", "tryLaunchFromList can not find app");
            } else if (list.size() == 1) {
                Intent intent = buildLaunchIntent(list.get(0).activityInfo);
                context.startActivity(intent);
                ThemerPrefs.saveAction(spec.key, intent);
            } else if (list.size() > 1) {
                showAppChooser(context, spec, list);
            }
        } catch (Exception e) {
            ThemerPrefs.saveAction(spec.key, (Intent) null);
        }
    }

    /**
     * Shows the store listing of packageName. A context implementing PackageHandler receives the
     * package name instead and handles it itself. Otherwise the market scheme is tried first and,
     * if no activity handles it, the web listing; an exception from that second start reaches the
     * caller.
     */
    public static void openMarketPage(Context context, String packageName) {
        if (context instanceof PackageHandler) {
            PackageHandler ph = (PackageHandler) context;
            ph.onPackageSelected(packageName);
        } else {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start work from any Context, not only an
                // Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * Strategy for QUERY_ANDROID specs. It resolves the default handler of the spec's intent; with
     * none it shows every match of the intent. With a default it opens one launcher activity of
     * that package, preferring the exact resolved component when the package has several, and
     * falls back to a chooser when none matches.
     */
    private static void launchActionActivity(final Context context,
                                             final ActionSpec spec) {
        boolean couldLaunch = false;
        Intent android_intent = getActionIntent(spec);

        // useComponentClass chooses between an intent naming the resolved activity and the
        // package's launch intent; see resolveIntentActivity.
        Intent resolved = resolveIntentActivity(context, android_intent,
                spec.useComponentClass);
        if (resolved != null) {
            couldLaunch = false;
            // The intents of these two specs name an explicit activity class, and the resolved
            // intent is started as-is; if that start throws, the launcher lookup below runs
            // instead.
            if (spec.key.equals("ccpl_action_search")
                    || spec.key.equals("ccpl_action_internet")) {
                try {
                    resolved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(resolved);
                    ThemerPrefs.saveAction(spec.key, resolved);
                    // couldLaunch is set only after both startActivity and the save have returned.
                    couldLaunch = true;
                } catch (Exception e1) {
                    couldLaunch = false;
                }
                if (couldLaunch)
                    return;
            }
            try {
                final PackageManager packageManager = context.getPackageManager();
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                        null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The component is present here for the same reason as in makeInitialDefaultApps:
                // resolved came from getLaunchIntentForPackage or setClassName.
                mainIntent.setPackage(resolved.getComponent().getPackageName());
                List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
                // A resolved package without launcher activities falls back to all matches of the
                // original intent.
                if (list.size() == 0) {
                    showAppChooser(context, android_intent, spec);
                } else if (list.size() == 1) {
                    // One launcher activity: start it and save it without a dialog.
                    Intent intent = buildLaunchIntent(list.get(0).activityInfo);
                    context.startActivity(intent);
                    ThemerPrefs.saveAction(spec.key, intent);
                } else {
                    // prefer the launcher activity that is the resolved component itself
                    ComponentName comp = resolved.getComponent();
                    ResolveInfo activityMatch = null;
                    if (comp != null) {
                        for (ResolveInfo info : list) {
                            ComponentName comp2 = new ComponentName(
                                    info.activityInfo.packageName,
                                    info.activityInfo.name);
                            // Compares package and class in short flattened form. Example: a
                            // package with two launcher activities whose resolved component is the
                            // second one starts that second one without a dialog.
                            if (comp2.flattenToShortString().equals(
                                    comp.flattenToShortString())) {
                                activityMatch = info;
                                break;
                            }
                        }
                    }
                    if (activityMatch != null) {
                        Intent intent = buildLaunchIntent(activityMatch.activityInfo);
                        context.startActivity(intent);
                        ThemerPrefs.saveAction(spec.key, intent);
                    } else {
                        showAppChooser(context, spec, list);
                    }
                }
            } catch (Exception e) {
                // Any failure in the launcher lookup, including a start that throws, sets the
                // saved intent for the key to null.
                ThemerPrefs.saveAction(spec.key, (Intent) null);
            }
        } else {
            // No usable default handler: let the user pick among every activity that answers the
            // intent under MATCH_DEFAULT_ONLY.
            showAppChooser(context, android_intent, spec);
        }
    }

    /**
     * Strategy for QUERY_ANDROID_AND_QUERY_LIST actions, with three outcomes. If no activity
     * matches the action intent, the table-only path (launchFromTable) runs. If matches exist but
     * no table package is installed, launchActionActivity runs. Otherwise the intent matches and
     * the installed table packages are merged and handed to launchFromPackageList.
     */
    private static void launchAmongInstalled(final Context context,
                                             final ActionSpec spec) {
        // Never null for the QUERY_ANDROID_AND_QUERY_LIST specs in ACTIONS, which all use
        // constructors taking an intent.
        Intent android_intent = getActionIntent(spec);
        DebugLog.debug("IntentUtil", "testintent" + android_intent.toString());
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category.
        List<ResolveInfo> androidmatch = pm.queryIntentActivities(
                android_intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (androidmatch.size() == 0) {
            // No activity takes the intent: fall back to the table alone, which may start nothing
            // when no row is installed.
            launchFromTable(context, spec);
        } else {
            ArrayList<String[]> packageList = new ArrayList<String[]>();
            for (String[] entry : spec.packages) {
                if (isPackageInstalled(context, entry[1])) {
                    packageList.add(entry);
                }
            }
            String[] packageNames = new String[packageList.size()];
            int j = 0;
            for (String[] element : packageList) {
                // Here package names (index 1) are collected, so intent matches are removed when
                // their package is an installed table row.
                packageNames[j] = element[1];
                j++;
            }
            if (packageList.size() == 0) {
                // Intent matches exist but no table package is installed: behave like a
                // QUERY_ANDROID spec and resolve the intent's default handler.
                launchActionActivity(context, spec);
            } else {
                // Walks backwards so each removal only shifts entries already checked. Example for
                // the camera spec: matches from packages A and B, with B an installed table row,
                // leave only A here, and B is added once below as its table row.
                for (int h = androidmatch.size() - 1; h >= 0; h--) {
                    String match = androidmatch.get(h).activityInfo.packageName;
                    if (containString(packageNames, match)) {
                        androidmatch.remove(h);
                    }
                }
                String[] numbers = new String[androidmatch.size()];
                j = 0;
                for (ResolveInfo ri : androidmatch) {
                    numbers[j++] = ri.loadLabel(pm).toString();
                }
                // Intent matches keep their loaded label and table rows keep theirs.
                // launchFromPackageList reads only the package part, so it lists every launcher
                // activity of those packages rather than the specific matching activities.
                ArrayList<String[]> launchApps = new ArrayList<String[]>();
                for (ResolveInfo ri : androidmatch) {
                    launchApps
                            .add(new String[]{ri.loadLabel(pm).toString(),
                                    ri.activityInfo.packageName});
                }
                for (String[] item : packageList) {
                    launchApps.add(item);
                }
                // From here the outcome is launchFromPackageList's: one launcher activity in total
                // starts directly, more open a chooser.
                launchFromPackageList(context, spec, launchApps);
            }
        }
    }

    /**
     * Replays the intent saved for the key. Returns false without side effects when nothing is
     * stored and true once startActivity returns. On any failure to parse or start it sets the
     * saved intent to null and returns false, so launchAction continues with a fresh lookup in the
     * same call.
     */
    private static boolean tryStoredIntent(final Context context,
                                           final ActionSpec spec) {
        boolean couldLaunch = false;
        String basetext = ThemerPrefs.getStringValue(spec.key);
        if (basetext == null || basetext.isEmpty()) {
            return false;
        }
        try {
            // The stored text goes through Intent.parseUri with flags 0; text it cannot parse
            // throws URISyntaxException, which lands in the catch below.
            Intent intent = Intent.parseUri(basetext, 0);
            // setFlags replaces whatever flags the parsed intent had, leaving
            // FLAG_ACTIVITY_NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("");
            context.startActivity(intent);
            couldLaunch = true;
        } catch (Exception e) {
            ThemerPrefs.saveAction(spec.key, (Intent) null);

        }
        return couldLaunch;
    }

    /**
     * Chooser over every activity answering android_intent under MATCH_DEFAULT_ONLY. An empty
     * match list still opens a dialog, just with no rows.
     */
    private static void showAppChooser(final Context context,
                                       final Intent android_intent, final ActionSpec spec) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> androidmatch = pm.queryIntentActivities(
                android_intent, PackageManager.MATCH_DEFAULT_ONLY);
        showAppChooser(context, spec, androidmatch);
    }

    /**
     * Shows one row per ResolveInfo, in list order, and starts the exact activity of the clicked
     * row, not just its package, saving that intent under the key. Skipped entirely while another
     * chooser is showing.
     */
    private static void showAppChooser(final Context context,
                                       final ActionSpec spec, final List<ResolveInfo> androidmatch) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            PackageManager packageManager = context.getPackageManager();

            // Each row pairs the loaded label with the package name; the adapter draws the package
            // icon from that name.
            final ArrayList<String[]> launchApps = new ArrayList<String[]>();
            for (ResolveInfo ri : androidmatch) {
                launchApps
                        .add(new String[]{ri.loadLabel(packageManager).toString(),
                                ri.activityInfo.packageName});
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            view = inflater.inflate(R.layout.dialog_select_default_app,
                    null);
            ListView lv = (ListView) view.findViewById(R.id.listview);
            lv.setAdapter(new AppListAdapter(context,
                    R.layout.dialog_select_default_app, launchApps));
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // Row positions index androidmatch directly, since launchApps was built
                        // from it in the same order.
                        Intent intent = buildLaunchIntent(androidmatch.get(
                                position).activityInfo);
                        // For a spec whose key is the literal "Gallery" and a click on one
                        // specific picker activity, the intent is rewritten to another class of
                        // the same package before starting.
                        if (spec.key.equals("Gallery")
                                && intent.getComponent().getPackageName()
                                .equals("com.htc.album")
                                && intent.getComponent().getClassName()
                                .equals("com.htc.album.picker.PickerFolderActivity")) {
                            intent.setClassName("com.htc.album",
                                    "com.htc.album.AlbumMain.ActivityMainDropList");
                        }
                        context.startActivity(intent);
                        // Saved after a successful start; a failed start sets the saved intent to
                        // null instead.
                        ThemerPrefs.saveAction(spec.key, intent);
                    } catch (Exception e) {
                        ThemerPrefs.saveAction(spec.key, (Intent) null);
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
            builder.setView(view);
            currentDialog = builder.create();
            currentDialog.show();
        }
    }

    /**
     * All launcher activities on the device, sorted in place by LabelComparator: case-insensitive
     * label order, with null entries and null or empty labels last.
     */
    public static List<ResolveInfo> getSortedLauncherApps(
            final Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        Collections.sort(pkgAppsList, new LabelComparator(context.getPackageManager()));
        return pkgAppsList;
    }

    /**
     * The launchable activities of one package.
     */
    public static List<ResolveInfo> findActivities(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return activity.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Raw Comparator over ResolveInfo used by getSortedLauncherApps; compare casts both arguments,
     * so any other element type throws ClassCastException.
     */
    private static class LabelComparator implements Comparator {
        PackageManager packageManager;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLabels((ResolveInfo) lhs, (ResolveInfo) rhs);
        }

        LabelComparator(PackageManager pm) {
            packageManager = pm;
        }

        /**
         * Puts null entries, then null labels, then empty labels after everything else, and
         * otherwise compares lowercased labels. Example: "apple" against "Banana" compares "apple"
         * with "banana" and returns a negative value, so "apple" sorts first even though raw
         * comparison would put the capital B ahead.
         */
        public int compareLabels(ResolveInfo lhs, ResolveInfo rhs) {
            if (null == lhs && null == rhs) {
                return 0;
            }
            if (lhs == null && rhs != null) {
                return 1;
            }
            if (lhs != null && rhs == null) {
                return -1;
            }
            CharSequence left = lhs.loadLabel(packageManager);
            CharSequence right = rhs.loadLabel(packageManager);
            if (null == left && null == right) {
                return 0;
            }
            if (left == null && right != null) {
                return 1;
            }
            if (left != null && right == null) {
                return -1;
            }
            String one = left.toString();
            String two = right.toString();

            if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
                return 0;
            }
            // Exactly one side is empty here, and the empty one counts as larger. Example: one =
            // "" and two = "Clock" returns 1.
            if (TextUtils.isEmpty(one) || TextUtils.isEmpty(two)) {
                return TextUtils.isEmpty(one) ? 1 : -1;
            }
            return one.toLowerCase().compareTo(two.toLowerCase());
        }
    }

    /**
     * Builds an explicit ACTION_MAIN and CATEGORY_LAUNCHER intent for one activity, from the
     * owning application's package and the activity class name.
     */
    public static Intent buildLaunchIntent(ActivityInfo activityInfo) {
        ComponentName c = new ComponentName(
                activityInfo.applicationInfo.packageName, activityInfo.name);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(c);
        // setFlags leaves FLAG_ACTIVITY_NEW_TASK as the only flag, so callers can start the result
        // from a non-activity Context without adding it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns the distinct package names that accept the same sms view intent the sms spec uses,
     * in query order. The query passes flags 0 instead of MATCH_DEFAULT_ONLY, so activities
     * without the default category count too.
     */
    public static List<String> getSmsPackages(final Context context) {
        Intent android_intent = new Intent(Intent.ACTION_VIEW).putExtra(
                "sms_body", "The SMS text").setType("vnd.android-dir/mms-sms");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> androidmatch = packageManager.queryIntentActivities(
                android_intent, 0);
        List<String> packageList = new ArrayList<String>();
        for (ResolveInfo resolveInfo : androidmatch) {
            // List.contains keeps each package once even when it has several matching activities;
            // it is a linear scan per match.
            if (!packageList.contains(resolveInfo.activityInfo.packageName)) {
                packageList.add(
                        resolveInfo.activityInfo.packageName);
            }
        }
        Log.d("IntentUtil", "SMS Packages : " + packageList.toString());
        return packageList;
    }

    /**
     * Asks the package manager which activity would handle android_intent and turns that into a
     * startable intent. Returns null when nothing resolves or when the answer is the package named
     * "android". With useComponentClass false the result is the package's launch intent, which is
     * null if the package has no launch entry; with true it names exactly the resolved activity.
     */
    public static Intent resolveIntentActivity(Context context,
                                               Intent android_intent, boolean useComponentClass) {
        Intent resolved = null;
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(android_intent, 0);
        // "android" is the system resolver shown when no default is set
        if (resolveInfo != null && resolveInfo.activityInfo != null
                && !resolveInfo.activityInfo.packageName.equals("android")) {
            if (!useComponentClass) {
                resolved = pm
                        .getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
            } else {
                // A bare intent with only the component set: no action, category or flags, so
                // callers add FLAG_ACTIVITY_NEW_TASK themselves before starting it.
                resolved = new Intent();
                resolved.setClassName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);
            }
        }
        return resolved;
    }

    /**
     * Exact, case-sensitive match of compareString against any element; it keeps scanning after a
     * hit. compareString must be non-null because equals is called on it, while null elements
     * simply never match. An empty array returns false.
     */
    private static boolean containString(String[] array, String compareString) {
        boolean found = false;
        for (String s : array) {
            if (compareString.equals(s)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Returns the spec's own Intent object, not a copy, and null for table-only specs; changes a
     * caller makes to it persist in ACTIONS.
     */
    public static Intent getActionIntent(ActionSpec spec) {
        return spec.intent;
    }

    /**
     * Reports installed unless getPackageInfo throws NameNotFoundException; GET_ACTIVITIES only
     * widens the returned info, which is discarded.
     */
    public static boolean isPackageInstalled(Context context,
                                             String packageName) {
        boolean found = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * The package manager's default launch intent for the package, or null when the package
     * exposes no such entry.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(
                packageName);
    }

    /**
     * Starts that default launch intent directly; it adds no flags and saves nothing, unlike the
     * action paths.
     */
    public static void startAppByPackage(Context context, String packageName) {
        context.startActivity(getLaunchIntent(context, packageName));
    }

    /**
     * Returns how the package manager resolves an explicit launcher intent for packageName and
     * className, or null when the activity does not exist, in which case the NameNotFoundException
     * is printed.
     */
    public static ResolveInfo resolveComponentActivity(Context context,
                                                       String packageName, String className) {

        ComponentName c = new ComponentName(packageName, className);
        ResolveInfo ri = null;
        try {
            Intent intent = buildLaunchIntent(context.getPackageManager()
                    .getActivityInfo(c, 0));
            ri = context.getPackageManager().resolveActivity(intent, 0);

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return ri;
    }

    /**
     * Lists candidate activities for key. The five generic keys return null, the cocoppahomeplus
     * key lists the calling activity's own launcher entries, and the setting key lists settings
     * screens. Any other key returns launcher activities of installed table packages, then intent
     * matches, then keyword label matches, each later group minus activities whose class name is
     * already present; an unknown key gives an empty list.
     */
    public static List<ResolveInfo> queryActionActivities(Activity act,
                                                          String key) {
        List<ResolveInfo> apps = null;
        if (key.equals("ccpl_action_generic1")
                || key.equals("ccpl_action_generic2")
                || key.equals("ccpl_action_generic3")
                || key.equals("ccpl_action_generic4")
                || key.equals("ccpl_action_generic5")) {
            apps = null;
        } else if (key.equals("ccpl_action_cocoppahomeplus")) {
            Intent mainIntent = new Intent();
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(act.getPackageName());
            apps = act.getPackageManager().queryIntentActivities(mainIntent, 0);
        } else if (key.equals("ccpl_action_setting")) {
            Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            apps = act.getPackageManager().queryIntentActivities(settingIntent, 0);
        } else {
            apps = new ArrayList<ResolveInfo>();
            for (int i = 0; i < ACTIONS.length; i++) {
                ActionSpec action = ACTIONS[i];
                if (!action.key.equals(key))
                    continue;

                if (!TextUtils.isEmpty("")) {
                    Intent mainIntent = new Intent();
                    mainIntent.setAction(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mainIntent.setPackage("");
                    apps = act.getPackageManager().queryIntentActivities(mainIntent, 0);
                    if (apps != null && apps.size() > 0) {
                        return apps;
                    }
                }
                // Launcher activities of each installed table package, in table order.
                List<ResolveInfo> forPack = null;
                if (action.packages != null) {
                    forPack = new ArrayList<ResolveInfo>();
                    for (int j = 0; j < action.packages.length; j++) {
                        if (isPackageInstalled(act, action.packages[j][1])) {
                            Intent mainIntent = new Intent();
                            mainIntent.setAction(Intent.ACTION_MAIN);
                            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mainIntent.setPackage(action.packages[j][1]);
                            forPack.addAll(act.getPackageManager()
                                    .queryIntentActivities(mainIntent, 0));
                        }
                    }
                    // apps is still empty at this point, so the table activities go in unfiltered.
                    apps.addAll(forPack);
                }

                // Table-only specs have no intent and skip this step. Matches are queried with
                // flags 0, so activities without the default category are included.
                Intent actionIntent = getActionIntent(action);
                if (actionIntent != null) {
                    List<ResolveInfo> forIntent = act.getPackageManager()
                            .queryIntentActivities(actionIntent, 0);

                    // Drops intent matches whose activity class name already appears in apps, so a
                    // table app matched again by the intent is listed once.
                    forIntent = subtractActivities(apps, forIntent);
                    apps.addAll(forIntent);
                }

                // Only the email and calculator specs carry keywords. Each launcher is added at
                // most once, on the first keyword its lowercased label contains.
                if (action.keywords != null && action.keywords.length > 0) {
                    Intent mainIntent = new Intent();
                    mainIntent.setAction(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    List<ResolveInfo> mainapps = act.getPackageManager()
                            .queryIntentActivities(mainIntent, 0);
                    List<ResolveInfo> forText = new ArrayList<ResolveInfo>();
                    for (int m = 0; m < mainapps.size(); m++) {
                        String text = (String) mainapps.get(m).loadLabel(
                                act.getPackageManager());
                        for (int k = 0; k < action.keywords.length; k++) {
                            if (text.toLowerCase().contains(
                                    action.keywords[k].toLowerCase())) {
                                forText.add(mainapps.get(m));
                                break;
                            }
                        }
                    }
                    // Keyword matches already present as table or intent activities, by class
                    // name, are dropped before appending.
                    forText = subtractActivities(apps, forText);
                    apps.addAll(forText);
                }
                // Keys are treated as unique: processing stops at the first spec with this key.
                break;
            }
        }
        return apps;
    }

    /**
     * Returns list2 without the entries whose activityInfo.name equals the name of any entry in
     * list1; only the class name is compared, not the package. If either list is null or empty,
     * list2 itself is returned rather than a copy. Example: list1 names [X] and list2 names [X, Y]
     * give a new list [Y].
     */
    private static synchronized List<ResolveInfo> subtractActivities(
            List<ResolveInfo> list1, List<ResolveInfo> list2) {
        if (list1 == null || list1.size() == 0 || list2 == null
                || list2.size() == 0)
            return list2;
        List<ResolveInfo> filtered = new ArrayList<ResolveInfo>();
        filtered.addAll(list2);

        synchronized (list1) {
            for (ResolveInfo info : list1) {
                synchronized (list2) {
                    for (ResolveInfo info2 : list2) {
                        if (info.activityInfo.name
                                .equals(info2.activityInfo.name)) {
                            try {
                                // remove drops the first element equal to info2 from the copy; a
                                // repeat removal of an element already gone just returns false.
                                filtered.remove(info2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Implemented by a Context that handles store navigation itself; openMarketPage hands it the
     * package name instead of starting a store intent.
     */
    static public interface PackageHandler {
        public void onPackageSelected(String packageName);
    }

    /**
     * How launchAction finds an app: QUERY_ANDROID resolves the spec's intent; WITH_LIST uses only
     * the package table; QUERY_ANDROID_AND_QUERY_LIST merges intent matches with installed table
     * rows; QUERY_BY_TITLE_AND_QUERY_LIST searches launcher labels for keywords and adds table
     * rows. USER_SELECT has no lookup strategy, so launchAction only replays an intent already
     * saved for its key.
     */
    public static enum QueryType {
        QUERY_ANDROID, WITH_LIST, QUERY_BY_TITLE_AND_QUERY_LIST, QUERY_ANDROID_AND_QUERY_LIST, USER_SELECT
    }

    /**
     * Describes one action: key, title and icon resource ids, and the inputs its queryType needs.
     * The constructors differ only in which of intent, packages and keywords they fill and in
     * useComponentClass; fields they skip stay null or false.
     */
    public static class ActionSpec {
        /**
         * Keywords plus table, no intent; used by the email and calculator specs.
         */
        public ActionSpec(String action_key, int r_strint_name,
                          int r_drawable_icon, String[] keywords_match,
                          String[][] apps, QueryType _queryType) {
            key = action_key;
            titleRes = r_strint_name;
            iconRes = r_drawable_icon;
            packages = apps;
            keywords = keywords_match;
            queryType = _queryType;
        }

        /**
         * Table only; intent and keywords stay null and useComponentClass stays false.
         */
        public ActionSpec(String action_key, int r_strint_name,
                          int r_drawable_icon, String[][] apps, QueryType _queryType) {
            key = action_key;
            titleRes = r_strint_name;
            iconRes = r_drawable_icon;
            packages = apps;
            queryType = _queryType;
        }

        /**
         * Intent only with useComponentClass false, so resolution yields the package launch
         * intent, as for the calendar spec.
         */
        public ActionSpec(String action_key, int r_strint_name,
                          int r_drawable_icon, Intent android_intent, QueryType _queryType) {
            key = action_key;
            titleRes = r_strint_name;
            iconRes = r_drawable_icon;
            intent = android_intent;
            queryType = _queryType;
            useComponentClass = false;
        }

        /**
         * Intent only, with an explicit useComponentClass choice.
         */
        public ActionSpec(String action_key, int r_strint_name, int r_drawable_icon, Intent android_intent, boolean useClass, QueryType _queryType) {
            key = action_key;
            titleRes = r_strint_name;
            iconRes = r_drawable_icon;
            intent = android_intent;
            queryType = _queryType;
            useComponentClass = useClass;
        }

        /**
         * Intent plus table, for specs whose intent matches are merged with installed table rows.
         */
        public ActionSpec(String action_key, int r_strint_name,
                          int r_drawable_icon, Intent android_intent, boolean useClass,
                          String[][] apps, QueryType _queryType) {
            key = action_key;
            titleRes = r_strint_name;
            iconRes = r_drawable_icon;
            intent = android_intent;
            queryType = _queryType;
            useComponentClass = useClass;
            packages = apps;
        }

        /**
         * true makes resolveIntentActivity return an intent naming the resolved activity; false
         * returns the resolved package's launch intent.
         */
        public boolean useComponentClass = false;
        /**
         * Lookup key for findAction and the key under which the chosen intent is saved and read
         * back.
         */
        public String key;
        public int titleRes;
        public int iconRes;
        public Intent intent;
        /**
         * Rows of {label, package name}; null for pure-intent specs, which queryActionActivities
         * checks before reading.
         */
        public String[][] packages;
        /**
         * Case-insensitive label search terms; set only by the keywords-plus-table constructor,
         * null otherwise.
         */
        public String[] keywords;
        public QueryType queryType;

        /**
         * Linear scan in ACTIONS order returning the first spec whose key equals key, or null when
         * none does; a null key is allowed because it is the argument of equals.
         */
        public static ActionSpec findAction(String key) {
            for (int i = 0; i < ACTIONS.length; i++) {
                if (ACTIONS[i].key.equals(key)) {
                    return ACTIONS[i];
                }
            }
            return null;
        }
    }

    /**
     * Icon of one explicit activity as a Bitmap, or null when either name is empty or no activity
     * matches; only the first match is drawn.
     */
    public static Bitmap loadComponentIcon(Context context, String packageName,
                                           String className) {

        Bitmap bitmap = null;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        Intent mainIntent = new Intent();
        mainIntent.setClassName(packageName, className);

        // An intent with only a component set resolves to that activity if it exists.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (apps.size() > 0) {
            bitmap = drawableToBitmap(apps.get(0).loadIcon(context.getPackageManager()));
        }
        return bitmap;
    }

    /**
     * Returns a bitmap of the first icon found for packageName, or null. The first pass queries
     * the activities reachable by an intent naming only the package; if that finds nothing, the
     * thrown exception leads to a second pass over the activities behind the package's launch
     * intent. Every failure in either pass is swallowed, so callers see only a bitmap or null.
     */
    public static Bitmap loadPackageIcon(Context context, String packageName) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent mainIntent = new Intent();
        mainIntent.setPackage(packageName);
        try {
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            for (ResolveInfo r : apps) {
                bitmap = drawableToBitmap(r.loadIcon(context.getPackageManager()));
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // Reached with a null bitmap only when the query returned no activities, since a
            // non-null bitmap returns at once and drawableToBitmap never returns null.
            if (bitmap == null) {
                throw new Exception();
            }

        } catch (Exception e) {
            // fall back to the activities behind the package's launch intent
            try {
                // Second pass: the activities the package's launch intent resolves to.
                mainIntent = IntentUtil.getLaunchIntent(context, packageName);
                List<ResolveInfo> forUse = context.getPackageManager().
                        queryIntentActivities(mainIntent, 0);
                for (ResolveInfo r : forUse) {
                    bitmap = drawableToBitmap(r.loadIcon(context.getPackageManager()));
                    if (bitmap != null) {
                        return bitmap;
                    }
                }

            } catch (Throwable e1) {

            }
        } catch (Throwable e) {

        }
        return bitmap;
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap, 4 bytes per pixel; a
     * 48 by 48 icon takes 48 × 48 × 4 = 9,216 bytes. Bitmap.createBitmap throws when either
     * intrinsic size is zero or negative, as for a plain color drawable, so callers must handle
     * that exception.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable itself, so its bounds stay at the bitmap size after this
        // call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Plain holder pairing a display label and package name with the intent to start.
     */
    public static class LaunchEntry {
        public String label;
        public String packageName;
        public Intent intent;

        public LaunchEntry(String label, String packageName, Intent intent) {
            this.label = label;
            this.packageName = packageName;
            this.intent = intent;
        }
    }

    /**
     * Reverse lookup from a package name to the key of the first table that lists it, so table
     * order decides for shared packages: email, phone, camera, both music tables, calendar,
     * contacts, maps, facebook, twitter, instagram, weather, calculator, clock, note, video,
     * store, cocoppa, whatsapp, snapchat. packageName must be non-null.
     */
    public static String getActionKeyForPackage(String packageName) {
        for (int i = 0; i < EMAIL_APPS.length; i++) {
            DebugLog.debug("email", EMAIL_APPS[i][1]);
            if (packageName.equals(EMAIL_APPS[i][1]))
                return "ccpl_action_email";
        }
        for (int i = 0; i < HTC_DIAL_APPS.length; i++) {
            if (packageName.equals(HTC_DIAL_APPS[i][1]))
                return "ccpl_action_phone";
        }
        for (int i = 0; i < CAMERA_APPS.length; i++) {
            if (packageName.equals(CAMERA_APPS[i][1]))
                return "ccpl_action_camera";
        }
        // MUSIC_APPS_ALT is searched before MUSIC_APPS; both give the music key, so a package in
        // either table maps there.
        for (int i = 0; i < MUSIC_APPS_ALT.length; i++) {
            if (packageName.equals(MUSIC_APPS_ALT[i][1]))
                return "ccpl_action_music";
        }

        for (int i = 0; i < MUSIC_APPS.length; i++) {
            if (packageName.equals(MUSIC_APPS[i][1]))
                return "ccpl_action_music";
        }
        for (int i = 0; i < CALENDAR_APPS.length; i++) {
            if (packageName.equals(CALENDAR_APPS[i][1]))
                return "ccpl_action_calendar";
        }
        for (int i = 0; i < HTC_CONTACTS_APPS.length; i++) {
            if (packageName.equals(HTC_CONTACTS_APPS[i][1]))
                return "ccpl_action_contacts";
        }
        for (int i = 0; i < MAP_APPS.length; i++) {
            if (packageName.equals(MAP_APPS[i][1]))
                return "ccpl_action_maps";
        }
        for (int i = 0; i < FACEBOOK_APPS.length; i++) {
            if (packageName.equals(FACEBOOK_APPS[i][1]))
                return "ccpl_action_facebook";
        }
        // Packages listed in both FACEBOOK_APPS and TWITTER_APPS never reach this loop, as the
        // facebook loop has already returned.
        for (int i = 0; i < TWITTER_APPS.length; i++) {
            if (packageName.equals(TWITTER_APPS[i][1]))
                return "ccpl_action_twitter";
        }
        for (int i = 0; i < INSTAGRAM_APPS.length; i++) {
            if (packageName.equals(INSTAGRAM_APPS[i][1]))
                return "ccpl_action_instagram";
        }
        // A package in both INSTAGRAM_APPS and WEATHER_APPS has already returned the instagram key
        // before this loop.
        for (int i = 0; i < WEATHER_APPS.length; i++) {
            if (packageName.equals(WEATHER_APPS[i][1]))
                return "ccpl_action_weather";
        }
        for (int i = 0; i < CALCULATOR_APPS.length; i++) {
            if (packageName.equals(CALCULATOR_APPS[i][1]))
                return "ccpl_action_calculator";
        }
        for (int i = 0; i < CLOCK_APPS.length; i++) {
            if (packageName.equals(CLOCK_APPS[i][1]))
                return "ccpl_action_clock";
        }
        for (int i = 0; i < NOTES_APPS.length; i++) {
            if (packageName.equals(NOTES_APPS[i][1]))
                return "ccpl_action_note";
        }
        for (int i = 0; i < VIDEO_APPS.length; i++) {
            if (packageName.equals(VIDEO_APPS[i][1]))
                return "ccpl_action_video";
        }
        for (int i = 0; i < PLAY_STORE_APPS.length; i++) {
            if (packageName.equals(PLAY_STORE_APPS[i][1]))
                return "ccpl_action_googleplay";
        }
        for (int i = 0; i < COCOPPA_APPS.length; i++) {
            if (packageName.equals(COCOPPA_APPS[i][1]))
                return "ccpl_action_cocoppa";
        }
        for (int i = 0; i < WHATSAPP_APPS.length; i++) {
            if (packageName.equals(WHATSAPP_APPS[i][1]))
                return "ccpl_action_whatsapp";
        }
        for (int i = 0; i < SNAPCHAT_APPS.length; i++) {
            if (packageName.equals(SNAPCHAT_APPS[i][1])) {
                return "ccpl_action_snapchat";
            }
        }

        // No table matched; packages found only in tables not checked above, such as
        // MESSAGING_APPS, SKYPE_APPS or GALLERY_APPS, also end here with an empty string.
        return "";
    }

    /**
     * Row adapter for every chooser dialog: each item is {label, package name}, shown as text
     * beside the package icon.
     */
    private static class AppListAdapter extends ArrayAdapter<String[]> {

        private LayoutInflater inflater;
        ArrayList<String[]> items;
        Context context;

        public AppListAdapter(Context context, int textViewResourceId,
                              final ArrayList<String[]> items) {
            super(context, textViewResourceId, items);
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflate and cache the two child views only for a new row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shortcut, null);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.text);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] item = getItem(position);
            holder.labelView.setText(item[0]);
            // The icon is loaded on each getView call, on the calling thread, from the package
            // name alone, so the row shows a package icon rather than the specific activity's; a
            // null result shows the gray placeholder.
            Bitmap bm = loadPackageIcon(context, item[1]);
            if (bm == null) {
                holder.iconView.setImageResource(R.drawable.noimage_icongray);
            } else {
                holder.iconView.setImageBitmap(bm);
            }
            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        class ViewHolder {
            TextView labelView;
            ImageView iconView;
        }
    }
}
