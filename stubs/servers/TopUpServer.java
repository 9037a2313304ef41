package servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the top-up server, which can't be had: a line protocol on 127.0.0.1 over TCP, one
 * request per line with tab-separated fields.
 *   OPERATORS                        -> OPERATORS prefix code:name=subcode:subname,...;...
 *   STATUS account                   -> OK|ERR info   (the account is registered, or not)
 *   TOPUP number operator suboperator -> OK|ERR info  (credits the sub-operator's amount)
 *   TOPUP operator number amount     -> OK|ERR info   (credits the amount; told apart by the
 *                                                       operator code coming first)
 *   REQUEST prefix+account+# operator -> OK|ERR info  (the account's balance with that operator)
 *   LOGS number,number account       -> LOGS id|number|amount|status|date;...
 * It keeps operators with their sub-operators (each worth an amount), the numbers' balances, the
 * registered accounts and a log of every top-up. A top-up over the limit, when one is set, is
 * refused with the limit as its info.
 */
public class TopUpServer extends LineServer {
    private final Map<String, String> operators = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> subNames = new LinkedHashMap<>();
    private final Map<String, Double> subAmounts = new LinkedHashMap<>();
    private final Map<String, Double> balances = new LinkedHashMap<>();
    private final List<String> accounts = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private double most = Double.MAX_VALUE;

    public TopUpServer() throws IOException {
    }

    public synchronized void addOperator(String code, String name, String subCode, String subName, double amount) {
        operators.put(code, name);
        subNames.computeIfAbsent(code, c -> new LinkedHashMap<>()).put(subCode, subName);
        subAmounts.put(code + "/" + subCode, amount);
    }

    public synchronized void addAccount(String account) {
        accounts.add(account);
    }

    /** A top-up of more is refused, with this amount as the answer's info. */
    public synchronized void limitTopUps(double most) {
        this.most = most;
    }

    public synchronized double balance(String number) {
        return balances.getOrDefault(number, 0.0);
    }

    private String topUp(String number, String operator, double amount) {
        if (amount > most)
            return "ERR\t" + most;
        balances.merge(number, amount, Double::sum);
        logs.add((logs.size() + 1) + "|" + number + "|" + amount + "|1|" + System.currentTimeMillis());
        return "OK\t" + number + " topped up with " + amount + " (" + operators.get(operator) + ")";
    }

    @Override
    synchronized String answer(String[] request) {
        switch (request[0]) {
            case "OPERATORS": {
                List<String> table = new ArrayList<>();
                operators.forEach((code, name) -> {
                    List<String> subs = new ArrayList<>();
                    subNames.get(code).forEach((subCode, subName) -> subs.add(subCode + ":" + subName));
                    table.add(code + ":" + name + "=" + String.join(",", subs));
                });
                return "OPERATORS\t*123*\t" + String.join(";", table);
            }
            case "STATUS":
                return accounts.contains(request[1]) ? "OK\t" + request[1] + " is registered" : "ERR\t" + request[1] + " is not registered";
            case "TOPUP": {
                if (operators.containsKey(request[1])) {
                    try {
                        return topUp(request[2], request[1], Double.parseDouble(request[3]));
                    } catch (NumberFormatException e) {
                        return "ERR\tthe amount is not a number";
                    }
                }
                Double amount = subAmounts.get(request[2] + "/" + request[3]);
                return amount == null ? "ERR\tno such operator" : topUp(request[1], request[2], amount);
            }
            case "REQUEST": {
                String account = request[1].replaceAll("^\\*123\\*|#$", "");
                return accounts.contains(account) && operators.containsKey(request[2])
                        ? "OK\t" + account + " with " + operators.get(request[2]) + ": " + balance(account) : "ERR\tunknown request " + request[1];
            }
            case "LOGS": {
                List<String> rows = new ArrayList<>();
                List<String> numbers = List.of(request[1].split(","));
                for (String log : logs)
                    if (numbers.contains(log.split("\\|")[1]))
                        rows.add(log);
                return "LOGS\t" + String.join(";", rows);
            }
            default:
                return "ERR\tunknown request";
        }
    }
}
