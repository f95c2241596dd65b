package com.garterel.citrix.xendesktop.dataRetrieval;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Utility class for PowerShell calls against the Delivery Controller. Command execution is currently disabled, so
 * every call returns no results.
 */
public class PowerShellCaller {
  public static final String NOTHING = "N0th1n6";

  private final String deliveryController;
  private final String username;
  private final String password;
  private final String domain;
  private final String authenticationMechanism;

  public PowerShellCaller(ConnectionInfo connectionInfo) {
    deliveryController = connectionInfo.get("delivery_controller");
    username = connectionInfo.get("powershell_username");
    password = connectionInfo.get("powershell_password");
    domain = connectionInfo.get("powershell_domain");
    authenticationMechanism = connectionInfo.has("powershell_authentication_mechanism") ? connectionInfo.get("powershell_authentication_mechanism") : "Kerberos";
  }

  /**
   * Calls a command against the Delivery Controller
   * @param command The command to be executed
   * @return The result stored under {@link #NOTHING}, or null if there is none
   */
  public HashMap<String, String> call(String command) {
    return call(command, NOTHING, deliveryController).get(NOTHING);
  }

  /**
   * Calls a command against the Delivery Controller
   * @param command The command to be executed
   * @param sortOnThis The key to sort the results on
   * @return The results of the command
   */
  public HashMap<String, HashMap<String, String>> call(String command, String sortOnThis) {
    return call(command, sortOnThis, deliveryController);
  }

  /**
   * Calls a command against the provided machine
   * @param command The command to be executed
   * @param sortOnThis The key to sort the results on
   * @param machine The machine that the command would be executed on
   * @return The results of the command; currently always empty
   */
  public HashMap<String, HashMap<String, String>> call(String command, String sortOnThis, String machine) {
    HashMap<String, HashMap<String, String>> results = new HashMap<>();

    return results;
  }

  /**
   * @return Always false, as PowerShell calls are currently disabled
   */
  public boolean hasPowerShell() {
    return false;
  }

  /**
   * Parses the output string into results sorted on the given field
   * @param input The output string to parse
   * @param sortOnThis The field to sort on
   * @return The parsed results; currently always empty
   */
  public HashMap<String, HashMap<String, String>> parseInput(String input, String sortOnThis) {
    HashMap<String, HashMap<String, String>> results = new HashMap<>();

    return results;
  }

  private String[] createArgumentArray(String command, String computer) {
    return new String[]{"powershell.exe", "-NoProfile", "-Command", "\"invoke-command -computername " + computer + " -SessionOption (New-PSSessionOption -NoMachineProfile) -Credential (new-object -TypeName System.Management.Automation.PSCredential (\\\"" + domain + "\\" + username + "\\\", (ConvertTo-SecureString -force -asPlainText \\\"" + password + "\\\"))) -Authentication " + authenticationMechanism + " -ScriptBlock ([ScriptBlock]::Create(\\\"" + command + "\\\"))\""};
  }

  private void printCommand(List<String> arguments) {
    String passwordPrefix = "(ConvertTo-SecureString -force -asPlainText \\\"";
    String pbCommand = "Making command: ";
    for (String argument : arguments) {
      pbCommand += argument + " ";
    }

    // mask the password before logging the command
    int passwordStartIndex = pbCommand.indexOf(passwordPrefix) + passwordPrefix.length();
    String password = pbCommand.substring(passwordStartIndex, pbCommand.indexOf("\\", passwordStartIndex));

    ExUnoLogger.debug(pbCommand.replace(password, "**********"));
  }
}
