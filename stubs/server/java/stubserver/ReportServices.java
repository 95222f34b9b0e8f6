// Stand-in for the app's PHP JSON server (test/run only): budget, expense, collection, sales and statement reports by month or year.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.*;

class ReportServices {
    static final List<String> CATEGORIES = Arrays.asList("expense", "income", "reserve");

    static void register(Map<String, Service> m) {
        m.put("getBudgetRecords", ReportServices::budget);
        m.put("getExpenseRecords", (s, r) -> list(s, r, "expenses", "bill_date", "expense", "No expenses in this period", "No hay gastos en este período"));
        m.put("getCollectionRecords", (s, r) -> list(s, r, "collections", "collection_date", "collection", "No collections in this period", "No hay cobros en este período"));
        m.put("getSalesRecords", (s, r) -> list(s, r, "sales", "invoice_date", "sales", "No sales in this period", "No hay ventas en este período"));
        m.put("getAccountStatement", ReportServices::statement);
        m.put("getAccountStatementForYear", ReportServices::statementByMonth);
        m.put("getAccountStatementofAllProperties", ReportServices::allProperties);
    }

    /** Why the request may not read the property's reports, or null when it may. */
    static JsonObject denied(StubServer s, Req r) {
        JsonObject prop = s.byId("properties", r.s("property_id"));
        if (prop == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        if (s.byId("users", r.s("user_id")) == null) return fail(r, "User not found", "Usuario no encontrado");
        if (!linked(prop, r.s("user_id"))) return fail(r, "This property is not yours", "Esta propiedad no es suya");
        if (period(r) == null) return fail(r, "Invalid report date or type", "Fecha o tipo de informe no válido");
        return null;
    }

    /** The rows of a table for the property whose date key starts with the period prefix, oldest first. */
    static List<JsonObject> rows(StubServer s, String table, String propertyId, String dateKey, String period) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.t(table)) if (str(o, "property_id").equals(propertyId) && str(o, dateKey).startsWith(period)) out.add(o);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).thenComparing(o -> num(o, "id")));
        return out;
    }

    static double sum(List<JsonObject> rows) {
        double d = 0;
        for (JsonObject o : rows) d += dbl(o, "amount");
        return d;
    }

    static void person(JsonObject o, JsonObject user) {
        o.addProperty("username", str(user, "username"));
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_name", str(user, "last_name"));
    }

    static void propertyKeys(JsonObject o, JsonObject prop) {
        o.addProperty("property_id", str(prop, "id"));
        o.addProperty("property_name", str(prop, "property_name"));
        o.addProperty("manager_id", str(prop, "manager_id"));
    }

    /** One row of expenses / collections / sales with the keys of ExpenseModel / CollectionModel + StatmentCollectionModel / SaleReportModel. */
    static JsonObject rowJson(StubServer s, Req r, String table, JsonObject x) {
        JsonObject prop = s.byId("properties", str(x, "property_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(x, "id"));
        propertyKeys(o, prop);
        o.addProperty("amount", amount(dbl(x, "amount")));
        JsonObject budget = s.byId("budgets", str(x, "budget_id"));
        switch (table) {
            case "expenses":
                for (String k : new String[]{"budget_id", "bill_number", "supplier", "bill_account", "bill_date"}) o.addProperty(k, str(x, k));
                o.addProperty("account", str(budget, "account"));
                o.addProperty("budget_date", str(x, "bill_date").substring(0, 7) + "-01");
                String att = str(x, "image_attachment");
                // a file name: the app puts its own expense_attachments address in front of it
                o.addProperty("image_attachment", att.isEmpty() ? null : att);
                break;
            case "collections":
                o.addProperty("user_id", str(x, "user_id"));
                person(o, s.byId("users", str(x, "user_id")));
                o.addProperty("collection_date", str(x, "collection_date"));
                o.addProperty("collection_month", monthName(r, Integer.parseInt(str(x, "collection_date").substring(5, 7))));
                o.addProperty("collection_year", str(x, "collection_date").substring(0, 4));
                break;
            default:
                person(o, s.byId("users", str(x, "invoice_to_user_id")));
                for (String k : new String[]{"budget_id", "invoice_number", "invoice_date", "invoice_due_date", "invoice_to_user_id", "invoice_account"})
                    o.addProperty(k, str(x, k));
                o.addProperty("sales_amount", amount(dbl(x, "amount")));
                o.addProperty("account", str(budget, "account"));
        }
        return o;
    }

    static JsonObject list(StubServer s, Req r, String table, String dateKey, String key, String emptyEn, String emptyEs) {
        JsonObject bad = denied(s, r);
        if (bad != null) return bad;
        List<JsonObject> rows = rows(s, table, r.s("property_id"), dateKey, period(r));
        if (rows.isEmpty()) return fail(r, emptyEn, emptyEs);
        JsonArray a = new JsonArray();
        for (JsonObject x : rows) a.add(rowJson(s, r, table, x));
        JsonObject o = ok(r, "Records", "Registros");
        o.add(key, a);
        o.addProperty("total_amount", amount(sum(rows)));
        return o;
    }

    /** BudgetModel keys: budgeted = the budget's monthly amounts in the period, executed = its expenses (expense) or sales (income, reserve). */
    static JsonObject budgetJson(StubServer s, JsonObject b, String period) {
        JsonObject prop = s.byId("properties", str(b, "property_id"));
        double budgeted = 0;
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("amounts").entrySet())
            if (e.getKey().startsWith(period)) budgeted += e.getValue().getAsDouble();
        boolean expense = str(b, "category").equals("expense");
        double executed = 0;
        for (JsonObject x : rows(s, expense ? "expenses" : "sales", str(prop, "id"), expense ? "bill_date" : "invoice_date", period))
            if (str(x, "budget_id").equals(str(b, "id"))) executed += dbl(x, "amount");
        JsonObject o = new JsonObject();
        o.addProperty("id", str(b, "id"));
        o.addProperty("budget_id", str(b, "id"));
        propertyKeys(o, prop);
        for (String k : new String[]{"category", "budget_account", "account"}) o.addProperty(k, str(b, k));
        o.addProperty("budget_date", period.length() == 4 ? period + "-01-01" : period + "-01");
        o.addProperty("budgeted_amount", amount(budgeted));
        o.addProperty("executed_amount", amount(executed));
        o.add("statement_sales", new JsonArray());
        return o;
    }

    static List<JsonObject> budgetsOf(StubServer s, String propertyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : s.t("budgets")) if (str(b, "property_id").equals(propertyId)) out.add(b);
        out.sort(Comparator.comparing((JsonObject b) -> CATEGORIES.indexOf(str(b, "category"))).thenComparing(b -> num(b, "id")));
        return out;
    }

    static JsonObject budget(StubServer s, Req r) {
        JsonObject bad = denied(s, r);
        if (bad != null) return bad;
        JsonArray a = new JsonArray();
        double budgeted = 0, executed = 0;
        boolean planned = false;    // a budget planned for the period, even at zero, gives status 1 with an empty list
        for (JsonObject b : budgetsOf(s, r.s("property_id"))) {
            JsonObject row = budgetJson(s, b, period(r));
            for (String month : b.getAsJsonObject("amounts").keySet()) planned |= month.startsWith(period(r));
            if (dbl(row, "budgeted_amount") == 0 && dbl(row, "executed_amount") == 0) continue;
            budgeted += dbl(row, "budgeted_amount");
            executed += dbl(row, "executed_amount");
            a.add(row);
        }
        if (a.size() == 0 && !planned) return fail(r, "No budget in this period", "No hay presupuesto en este período");
        JsonObject o = ok(r, "Budget", "Presupuesto");
        o.add("budget", a);
        o.addProperty("total_budgeted", amount(budgeted));
        o.addProperty("total_executed", amount(executed));
        return o;
    }

    /** Budgets with their sales in the period (account + statement_sales) and the collections of the period. */
    static JsonObject statement(StubServer s, Req r) {
        JsonObject bad = denied(s, r);
        if (bad != null) return bad;
        String period = period(r), pid = r.s("property_id");
        List<JsonObject> sales = rows(s, "sales", pid, "invoice_date", period);
        JsonArray accounts = new JsonArray();
        for (JsonObject b : budgetsOf(s, pid)) {
            JsonArray items = new JsonArray();
            for (JsonObject x : sales) if (str(x, "budget_id").equals(str(b, "id"))) items.add(rowJson(s, r, "sales", x));
            if (items.size() == 0) continue;
            JsonObject row = budgetJson(s, b, period);
            row.add("statement_sales", items);
            accounts.add(row);
        }
        JsonArray collections = new JsonArray();
        for (JsonObject c : rows(s, "collections", pid, "collection_date", period)) collections.add(rowJson(s, r, "collections", c));
        if (accounts.size() + collections.size() == 0) return fail(r, "No records in this period", "No hay registros en este período");
        JsonObject o = ok(r, "Statement", "Estado de cuenta");
        o.add("account", accounts);
        o.add("statement_collection", collections);
        o.addProperty("total_sales", amount(sum(sales)));
        o.addProperty("total_collection", amount(sum(rows(s, "collections", pid, "collection_date", period))));
        return o;
    }

    /** Sales and collections of the period summed per month: one account row and one statement_collection row per month. */
    static JsonObject statementByMonth(StubServer s, Req r) {
        JsonObject bad = denied(s, r);
        if (bad != null) return bad;
        String period = period(r), pid = r.s("property_id");
        JsonObject prop = s.byId("properties", pid);
        JsonArray accounts = new JsonArray(), collections = new JsonArray();
        for (int side = 0; side < 2; side++) {
            String table = side == 0 ? "sales" : "collections", dateKey = side == 0 ? "invoice_date" : "collection_date";
            Map<String, Double> byMonth = new TreeMap<>();
            for (JsonObject x : rows(s, table, pid, dateKey, period)) byMonth.merge(str(x, dateKey).substring(0, 7), dbl(x, "amount"), Double::sum);
            for (Map.Entry<String, Double> e : byMonth.entrySet()) {
                JsonObject o = new JsonObject();
                String prefix = side == 0 ? "sales_" : "collection_";
                o.addProperty(prefix + "month", monthName(r, Integer.parseInt(e.getKey().substring(5))));
                o.addProperty(prefix + "year", e.getKey().substring(0, 4));
                if (side == 1) o.addProperty("collection_date", e.getKey() + "-01");
                propertyKeys(o, prop);
                o.addProperty("amount", amount(e.getValue()));
                (side == 0 ? accounts : collections).add(o);
            }
        }
        if (accounts.size() + collections.size() == 0) return fail(r, "No records in this period", "No hay registros en este período");
        JsonObject o = ok(r, "Statement", "Estado de cuenta");
        o.add("account", accounts);
        o.add("statement_collection", collections);
        return o;
    }

    /** TransactionModel keys: a sale (type "Sale", invoice_date) or a collection (type "Collection", collection_date). */
    static JsonObject transactionJson(StubServer s, JsonObject x, boolean sale) {
        JsonObject prop = s.byId("properties", str(x, "property_id"));
        JsonObject user = s.byId("users", str(x, sale ? "invoice_to_user_id" : "user_id"));
        String date = str(x, sale ? "invoice_date" : "collection_date");
        JsonObject o = new JsonObject();
        o.addProperty("id", num(x, "id"));
        o.addProperty("type", sale ? "Sale" : "Collection");
        o.addProperty("amount", amount(dbl(x, "amount")));
        o.addProperty("created_date", date + " 00:00:00");
        o.addProperty("updated_date", date + " 00:00:00");
        o.addProperty("invoice_date", sale ? date : null);
        o.addProperty("collection_date", sale ? null : date);
        o.addProperty("invoice_due_date", str(x, "invoice_due_date"));
        o.addProperty("invoice_number", str(x, "invoice_number"));
        o.addProperty("invoice_to_user_id", num(user, "id"));
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_name", str(user, "last_name"));
        o.addProperty("is_deleted", 0);
        o.addProperty("manager_id", num(prop, "manager_id"));
        o.addProperty("property_id", num(prop, "id"));
        o.addProperty("property_name", str(prop, "property_name"));
        return o;
    }

    /** AccountModelTransaction keys: the property's sales and collections, newest first, and totalAmount = sales - collections. */
    static JsonObject accountJson(StubServer s, JsonObject prop) {
        List<JsonObject> tx = new ArrayList<>();
        double total = 0;
        for (JsonObject x : rows(s, "sales", str(prop, "id"), "invoice_date", "")) { tx.add(transactionJson(s, x, true)); total += dbl(x, "amount"); }
        for (JsonObject x : rows(s, "collections", str(prop, "id"), "collection_date", "")) { tx.add(transactionJson(s, x, false)); total -= dbl(x, "amount"); }
        tx.sort(Comparator.comparing((JsonObject t) -> str(t, "created_date")).reversed());
        JsonObject o = new JsonObject();
        o.addProperty("property_id", str(prop, "id"));
        o.addProperty("property_name", str(prop, "property_name"));
        o.addProperty("currency_symbol", str(prop, "currency_symbol"));
        o.add("transactions", arr(tx));
        o.addProperty("totalAmount", amount(total));
        return o;
    }

    static JsonObject allProperties(StubServer s, Req r) {
        JsonObject u = s.userByPhone(r.s("phone_number"), null);
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        List<JsonObject> props = s.propertiesOf(str(u, "id"));
        int start = Math.max(0, num(r.p, "start_limit"));
        if (props.isEmpty()) return fail(r, "No properties found", "No hay propiedades");
        JsonArray a = new JsonArray();
        for (int i = start; i < props.size() && i < start + PAGE; i++) a.add(accountJson(s, props.get(i)));
        JsonObject o = ok(r, a.size() > 0 ? "Statement of account" : "No more records", a.size() > 0 ? "Estado de cuenta" : "No hay más registros");
        o.add("account", a);
        return o;
    }
}
