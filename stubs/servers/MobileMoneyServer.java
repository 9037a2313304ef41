package servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mobile money server, which can't be had: a line protocol on 127.0.0.1 over
 * TCP, one request per line with tab-separated fields, answered with one line, "OK" and its
 * fields or "ERR" and the reason:
 *   LOGIN user password           -> OK  countryId:name;countryId:name...
 *   TYPES countryId               -> OK  type=account,account;type=account...
 *   COST countryId type account amount -> OK  cost
 *   PAY user password countryId type account number amount notifyNumber -> OK transactionId status
 *   STATUS id,id...               -> OK  id=status;id=status...
 *   BALANCE user password         -> OK  balance
 * It keeps accounts with passwords and balances, countries with their transaction and account
 * types, and the transfers: a payment takes amount and cost from the payer's balance and is
 * pending (2) until its state is first asked for, when it has gone through (1).
 */
public class MobileMoneyServer extends LineServer {
    private static class Country {
        final String name;
        final Map<String, List<String>> types = new LinkedHashMap<>();

        Country(String name) {
            this.name = name;
        }
    }

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Double> balances = new LinkedHashMap<>();
    private final Map<String, Country> countries = new LinkedHashMap<>();
    private final Map<String, Integer> transfers = new LinkedHashMap<>();
    private final List<String> transferLog = new ArrayList<>();

    public MobileMoneyServer() throws IOException {
    }

    public synchronized void addAccount(String user, String password, double balance) {
        passwords.put(user, password);
        balances.put(user, balance);
    }

    public synchronized void addType(String countryId, String countryName, String type, String... accounts) {
        countries.computeIfAbsent(countryId, id -> new Country(countryName)).types.put(type, List.of(accounts));
    }

    public synchronized double balance(String user) {
        return balances.get(user);
    }

    /** Each transfer as "user number amount". */
    public synchronized List<String> transferLog() {
        return new ArrayList<>(transferLog);
    }

    /** A transfer costs 2% of its amount, and at least 1. */
    private static double cost(double amount) {
        return Math.max(1, Math.round(amount * 2) / 100.0);
    }

    @Override
    synchronized String answer(String[] request) {
        switch (request[0]) {
            case "LOGIN": {
                if (!request[2].equals(passwords.get(request[1])))
                    return "ERR\twrong user name or password";
                List<String> names = new ArrayList<>();
                countries.forEach((id, country) -> names.add(id + ":" + country.name));
                return "OK\t" + String.join(";", names);
            }
            case "TYPES": {
                Country country = countries.get(request[1]);
                if (country == null)
                    return "ERR\tno such country";
                List<String> types = new ArrayList<>();
                country.types.forEach((type, accounts) -> types.add(type + "=" + String.join(",", accounts)));
                return "OK\t" + String.join(";", types);
            }
            case "COST":
                return "OK\t" + cost(Double.parseDouble(request[4]));
            case "PAY": {
                if (!request[2].equals(passwords.get(request[1])))
                    return "ERR\twrong password";
                double amount = Double.parseDouble(request[7]);
                double total = amount + cost(amount);
                if (balances.get(request[1]) < total)
                    return "ERR\tnot enough money";
                balances.put(request[1], balances.get(request[1]) - total);
                String id = String.valueOf(1000 + transfers.size());
                transfers.put(id, 2);
                transferLog.add(request[1] + " " + request[6] + " " + request[7]);
                return "OK\t" + id + "\t2";
            }
            case "STATUS": {
                List<String> states = new ArrayList<>();
                for (String id : request[1].split(",")) {
                    if (transfers.containsKey(id)) {
                        transfers.put(id, 1);
                        states.add(id + "=1");
                    }
                }
                return "OK\t" + String.join(";", states);
            }
            case "BALANCE":
                return request[2].equals(passwords.get(request[1])) ? "OK\t" + balances.get(request[1]) : "ERR\twrong password";
            default:
                return "ERR\tunknown request";
        }
    }
}
