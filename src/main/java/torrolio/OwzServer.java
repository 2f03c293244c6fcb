/*
 * Holds connection and web-page settings for one OligoWiz server plus its species database lists,
 * with defaults set at construction.
 */
package torrolio;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: OwzServer</p>
 * <p>Description: This class contains various information about the OligoWiz server</p>
 */

public class OwzServer {

	public String webPageUrl = "http://www.oligowiz-host.example/services/OligoWiz2/";
  /**
   * Help, database and regex page addresses are built from webPageUrl when the object is created,
   * so later changes to webPageUrl do not update them.
   */
  public String webHelp = webPageUrl+"instructions.php";
  public String webHelpPlace = webHelp+"#owzHelpPlacement";
  public String webDBPage = webPageUrl+"databases.php";
  public String webRegEx = webPageUrl+"help_regex.html";
  
  public String baseUrl;
  public String nickName;
  public String configfile;
  public String webFace;
  public String email;

  /**
   * All three collections start empty in the constructor; dbNames and dbFile hold strings.
   */
  public HashMap dbMap;
  public ArrayList dbNames; // String
  public ArrayList dbFile; // Strings: the lines of the species database file

  public OwzServer() {
    baseUrl = "http://www.oligowiz-host.example/services/OligoWiz-2.0/server_final";
    nickName = "Main OligoWiz 2.0 server";
    configfile = "/usr/opt/www/pub/site/services/OligoWiz-2.0/server_final/oligowiz2.cf";
    webFace = "http://www.oligowiz-host.example/cgi-bin/nph-webface";
    email = "";

    dbMap = new HashMap();
    dbNames = new ArrayList();
    dbFile = new ArrayList();
  }

  /**
   * Copies the strings by reference and the map with HashMap.clone, which does not copy its
   * entries; dbNames, dbFile, email, webHelpPlace and webDBPage keep the constructor's values.
   */
  public Object clone() {
    OwzServer res = new OwzServer();
    res.webPageUrl = webPageUrl;
    res.webHelp = webHelp;
    res.webRegEx = webRegEx;
    res.baseUrl = baseUrl;
    res.nickName = nickName;
    res.webFace = webFace;
    res.configfile = configfile;
    res.dbMap = (HashMap)dbMap.clone();
    return res;
  }

  public String toString() {
    String s = "WebPageUrl: " + webPageUrl + "\n" +
    		"webHelp: " + webHelp + "\n" +
    		"webRegEx: " + webRegEx + "\n" +
    		"BaseUrl: " + baseUrl + "\n" +
    		"NickName: " + nickName + "\n" +
    		"ConfigFile: " + configfile + "\n" +
    		"WebFace: " + webFace + "\n" +
    		"dbMap size: " + dbMap.size();
    return s;
  }
}
