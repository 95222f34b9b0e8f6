/*
 * Robolectric tests for the Reports tab, the report screens it opens (budgets, sales, expenses,
 * collections and the statement of account) and direct calls to the report services. Each test
 * builds Home through Reports.home and opens a report by its tile position. It switches between
 * the month tab (0) and the year tab (1) and steps the period with the arrow icons through goTo,
 * then compares totals, list rows and chart entries. Checks on loaded data use await, which waits
 * for the expected value and then asserts it, since the answers arrive after the clicks return.
 * Several tests add rows to the server's tables before Home is built, which shifts the seeded
 * totals by the added amounts.
 */
package py.com.linco.abitapp.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.ReportModule.BudgetReport.MonthlyExpenseReportFragment;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.reportModuleActivites.DisplayExpenseActivity;
import py.com.linco.abitapp.activity.reportModuleActivites.ReportDetailActivity;
import py.com.linco.abitapp.fragment.HomeFragments.ReportsFragment;
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.MonthlyBudgetBarChartFragment;
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.MonthlyCollectionReportFragment;
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.YearlyBudgetBarChartFragment;
import py.com.linco.abitapp.fragment.ReportModule.BudgetReport.YearlyCollectionReortFragment;
import py.com.linco.abitapp.fragment.ReportModule.ExpenseReport.YearlyExpenseReortFragment;
import py.com.linco.abitapp.fragment.ReportModule.MonthlySaleReportFragment;
import py.com.linco.abitapp.fragment.ReportModule.StatmentReport.SalesCollectionReportFragment;
import py.com.linco.abitapp.fragment.ReportModule.YearlySaleReortFragment;
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.linco.abitapp.reports.Reports.*;

/** The Reports tab and its five reports, started from Home with a stored user (seed data: Oct-Dec 2026). */
@Config(qualifiers = "w411dp-h3000dp")
public class ReportsTest extends AppTestBase {

    /**
     * Adapter positions of the report tiles, in the order the first test asserts: Budgets, Sales,
     * Expenses, Collections, Statement of Account.
     */
    static final int BUDGET = 0, SALES = 1, EXPENSES = 2, COLLECTIONS = 3, STATEMENT = 4;

    /**
     * Returns the view of the first fragment of the given type in the activity; throws if the
     * fragment or its view is missing.
     */
    private static View view(Activity a, Class<? extends androidx.fragment.app.Fragment> type) {
        return fragment((FragmentActivity) a, type).requireView();
    }

    /** The list report's state once the answer for the period is shown: its message (or "") and its total. */
    private static String shown(View page) {
        // The message counts only while VISIBLE, so a hidden leftover message gives "", and a
        // string such as "|Total collection: ₲ 1,000,000" means data shown with no message.
        TextView message = page.findViewById(R.id.txtMessage);
        String m = message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
        return m + "|" + text(page, R.id.txtTotal);
    }

    private static List<String> rows(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Each row's texts are joined with " / "; every adapter position has to be laid out, which
        // the 3000dp-tall qualifier gives for these list sizes, or row() hits a null holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(String.join(" / ", row(list, i)));
        return out;
    }

    private static List<Float> ys(BarData data, int set) {
        List<Float> out = new ArrayList<>();
        // The Y values of one data set, in entry order; sets 0 and 1 are the chart's two bar
        // series.
        for (int i = 0; i < data.getDataSets().get(set).getEntryCount(); i++) out.add(data.getDataSets().get(set).getEntryForIndex(i).getY());
        return out;
    }

    private static List<String> labels(BarChart chart, int n) {
        List<String> out = new ArrayList<>();
        // Labels come from the x-axis formatter for indices 0 to n−1, the same text drawn under
        // each bar.
        for (int i = 0; i < n; i++) out.add(chart.getXAxis().getValueFormatter().getFormattedValue(i));
        return out;
    }

    // ---------------------------------------------------------------- jobs

    @Test public void reportsTabListsTheFiveReportsAndAsksForAPropertyFirst() throws Exception {
        HomeActivity home = home(false);
        RecyclerView tiles = tiles(home);
        assertEquals(Arrays.asList("Budgets", "Sales", "Expenses", "Collections", "Statement of Account"), texts(tiles));

        // Without a stored property, the tile raises the select_property alert and starts no
        // activity.
        tapTile(home, EXPENSES);
        assertEquals(str(R.string.select_property), alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The alert's positive button opens a property picker dialog, whose list fills once the
        // user's properties arrive.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveOption).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker.findViewById(R.id.recyclviewApartment));
        RecyclerView props = picker.findViewById(R.id.recyclviewApartment);
        waitUntil(() -> props.getAdapter() != null && props.getAdapter().getItemCount() > 0);
    }

    @Test public void monthAndYearTabsMoveThePeriodAndTheDataFollow() throws Exception {
        Activity report = openReport(home(true), COLLECTIONS);
        assertTrue(report instanceof ReportDetailActivity);
        assertEquals("Collection", text(report, R.id.txtTitle));
        View month = view(report, MonthlyCollectionReportFragment.class);
        // goTo counts months from today: if today were March 2027, (2026·12 + 12 − 1) − (2027·12 +
        // 2) = 24323 − 24326 = −3, so imgPrevious is clicked three times.
        goTo(report, 2026, 12);
        assertEquals("December, 2026", text(report, R.id.txtSelectedMonthYear));
        await("|Total collection: ₲ 1,000,000", () -> shown(month));
        // A single arrow click followed by idle, without settle, so the await below covers the
        // November load.
        report.findViewById(R.id.imgPrevious).performClick();
        idle();
        assertEquals("November, 2026", text(report, R.id.txtSelectedMonthYear));
        await("|Total collection: ₲ 1,400,000", () -> shown(month));

        selectTab(report, 1);
        View year = view(report, YearlyCollectionReortFragment.class);
        // On the year tab goTo uses only the year, so the month argument 1 is ignored.
        goTo(report, 2026, 1);
        assertEquals("2026", text(report, R.id.txtSelectedMonthYear));
        // 3,800,000 is the year's three collections: 1,400,000 + 1,400,000 + 1,000,000.
        await("|Total collection: ₲ 3,800,000", () -> shown(year));
        report.findViewById(R.id.imgPrevious).performClick();
        idle();
        assertEquals("2025", text(report, R.id.txtSelectedMonthYear));
        // An empty year shows no_collection_year, and its total reads "0.0" without the ₲ sign,
        // unlike the filled periods.
        await(str(R.string.no_collection_year) + "|Total collection: 0.0", () -> shown(year));
    }

    @Test public void budgetChartsShowBudgetedAndExecutedPerAccountWithTheBalance() throws Exception {
        Activity report = openReport(home(true), BUDGET);
        View month = view(report, MonthlyBudgetBarChartFragment.class);
        BarChart chart = month.findViewById(R.id.chart);
        goTo(report, 2026, 12);
        // The balance is a plain number with two decimals, not formatted as currency like the list
        // reports.
        await("Current balance: 1330000.00", () -> text(month, R.id.txtTotal));
        assertEquals(Arrays.asList(850000f, 600000f, 1200000f, 200000f), ys(chart.getBarData(), 0));
        // Set 1's Cleaning bar, 870,000, equals December's Cleaning expense group in the expenses
        // test; the two sets differ only on Cleaning and Maintenance.
        assertEquals(Arrays.asList(870000f, 650000f, 1200000f, 200000f), ys(chart.getBarData(), 1));
        // The labels carry set 0's amounts; the first two put the amount on the name's line and
        // end with a newline, while the last two put it on a second line.
        assertEquals(Arrays.asList(" Cleaning 850000\n", " Maintenance 600000\n", " Common fees\n 1200000", " Reserve fund\n 200000"), labels(chart, 4));
        // txtMoney shows while the chart has data; the empty-period test expects GONE.
        assertEquals(View.VISIBLE, month.findViewById(R.id.txtMoney).getVisibility());

        selectTab(report, 1);
        View year = view(report, YearlyBudgetBarChartFragment.class);
        BarChart yearChart = year.findViewById(R.id.chart);
        goTo(report, 2026, 1);
        await("Current balance: 4850000.00", () -> text(year, R.id.txtTotal));
        assertEquals(Arrays.asList(2450000f, 1600000f, 3600000f, 600000f), ys(yearChart.getBarData(), 0));
        // For the whole year only Maintenance differs between the sets: 1,600,000 against 950,000.
        assertEquals(Arrays.asList(2450000f, 950000f, 3600000f, 600000f), ys(yearChart.getBarData(), 1));
    }

    /** A year whose answer lists no budget (one planned at zero) shows its own zero balance, not the year before's. */
    @Test public void aYearWithAnEmptyBudgetShowsAZeroBalance() throws Exception {
        JsonObject planned = new JsonObject();
        planned.addProperty("id", 10);
        planned.addProperty("property_id", 1);
        planned.addProperty("category", "expense");
        // The budget's only amount is zero, for June 2025, so 2025 has a budget record but nothing
        // to chart.
        planned.add("amounts", JsonParser.parseString("{\"2025-06\": 0}"));
        table(server, "budgets").add(planned);
        Activity report = openReport(home(true), BUDGET);
        selectTab(report, 1);
        View year = view(report, YearlyBudgetBarChartFragment.class);
        goTo(report, 2026, 1);
        await("Current balance: 4850000.00", () -> text(year, R.id.txtTotal));
        report.findViewById(R.id.imgPrevious).performClick();
        // The wait is for the chart to lose its data; the balance then has to be reset to zero
        // instead of keeping 2026's 4,850,000.
        waitUntil(() -> ((BarChart) year.findViewById(R.id.chart)).getData() == null);
        assertEquals("Current balance: 0.00", text(year, R.id.txtTotal));
    }

    @Test public void expensesAreGroupedByMonthListedByYearAndOpenTheirAttachment() throws Exception {
        JsonObject second = new JsonObject();     // a second Maintenance bill: a group of two shows both, with no toggle
        for (String[] kv : new String[][]{{"id", "11"}, {"budget_id", "2"}, {"property_id", "1"}, {"bill_number", "F-2002"},
                {"supplier", "Ascensores Paraguay SA"}, {"bill_account", "5.1.02"}, {"bill_date", "2026-12-15"}, {"amount", "100000"}})
            second.addProperty(kv[0], kv[1]);
        // December's seeded expenses total 1,520,000 (the next test's five 1,000 bills give
        // 1,525,000), so this 100,000 bill makes 1,620,000.
        table(server, "expenses").add(second);
        Activity report = openReport(home(true), EXPENSES);
        View month = view(report, MonthlyExpenseReportFragment.class);
        goTo(report, 2026, 12);
        await("|Total expense: ₲ 1,620,000", () -> shown(month));
        RecyclerView groups = month.findViewById(R.id.recyclviewReport);
        // A group lists its first two bills and then "Show more": Cleaning's 870,000 is 420,000 +
        // 400,000 shown plus 50,000 (F-1004) hidden.
        assertEquals(Arrays.asList("Cleaning", "₲ 870,000",
                "Limpieza Total SRL", "F-1001", "3 Dec 2026", "₲ 420,000",
                "Limpieza Total SRL", "F-1002", "10 Dec 2026", "₲ 400,000", "Show more"), row(groups, 0));
        // Maintenance now holds exactly two bills, 650,000 + 100,000 = 750,000, so it shows no
        // toggle text.
        assertEquals(Arrays.asList("Maintenance", "₲ 750,000", "Ascensores Paraguay SA", "F-2001", "8 Dec 2026", "₲ 650,000",
                "Ascensores Paraguay SA", "F-2002", "15 Dec 2026", "₲ 100,000"), row(groups, 1));

        // Clicking the group's toggle text expands it in place; the row then shows the hidden bill
        // and "Show less".
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtExpandeCollaps).performClick();
        idle();
        List<String> open = row(groups, 0);
        assertTrue(open.toString(), open.containsAll(Arrays.asList("Química Sur", "F-1004", "₲ 50,000", "Show less")));

        RecyclerView children = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerViewExpense);
        // getNextStartedActivity consumes the intent; null here proves the bill without an
        // attachment started nothing.
        children.findViewHolderForAdapterPosition(1).itemView.performClick();   // F-1002 has no attachment
        assertNull(shadowOf(report).getNextStartedActivity());
        children.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peek keeps the intent, so launchNext can start the display screen from it.
        Intent shown = shadowOf(report).peekNextStartedActivity();
        assertTrue(shown.getStringExtra("IMAGE"), shown.getStringExtra("IMAGE").endsWith("/expense_attachments/bill_1001.jpg"));
        Activity display = launchNext(report);
        assertTrue(display instanceof DisplayExpenseActivity);
        // imgPlay stays hidden for this .jpg attachment.
        assertEquals(View.GONE, display.findViewById(R.id.imgPlay).getVisibility());

        selectTab(report, 1);
        View year = view(report, YearlyExpenseReortFragment.class);
        goTo(report, 2026, 1);
        await("|Total expense: ₲ 3,500,000", () -> shown(year));
        List<String> list = rows(year, R.id.recyclviewReport);
        // The year lists one bill per row, eight in all; the 3,500,000 yearly total includes the
        // added 100,000 bill.
        assertEquals(8, list.size());
        assertEquals("Cleaning / Limpieza Total SRL / F-0901 / 6 Oct 2026 / ₲ 780,000", list.get(0));
        RecyclerView yearly = year.findViewById(R.id.recyclviewReport);
        // imgExpense on the third yearly row opens F-0951's attachment directly; this time the
        // intent is consumed.
        yearly.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgExpense).performClick();  // F-0951
        assertTrue(shadowOf(report).getNextStartedActivity().getStringExtra("IMAGE").endsWith("/bill_0951.jpg"));
    }

    /** With more groups than the list keeps spare rows for, the group the user expands is the one shown expanded. */
    @Test public void anExpandedExpenseGroupStaysExpandedWhenItsRowIsReused() throws Exception {
        for (int id = 20; id < 25; id++) {
            JsonObject bill = new JsonObject();
            // Each added bill has its own budget_id, 20 to 24, giving five one-bill groups of
            // 1,000 each: 1,520,000 + 5,000 = 1,525,000.
            for (String[] kv : new String[][]{{"budget_id", "" + id}, {"property_id", "1"}, {"bill_number", "F-" + id},
                    {"bill_date", "2026-12-20"}, {"amount", "1000"}}) bill.addProperty(kv[0], kv[1]);
            bill.addProperty("id", id);
            table(server, "expenses").add(bill);
        }
        Activity report = openReport(home(true), EXPENSES);
        View month = view(report, MonthlyExpenseReportFragment.class);
        goTo(report, 2026, 12);
        await("|Total expense: ₲ 1,525,000", () -> shown(month));
        RecyclerView groups = month.findViewById(R.id.recyclviewReport);
        // With the added groups the list reuses row views; the check is that position 0 still
        // shows F-1004 and "Show less" after its toggle is clicked.
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtExpandeCollaps).performClick();
        idle();
        assertTrue(row(groups, 0).containsAll(Arrays.asList("F-1004", "Show less")));
    }

    /** The user leaves a year's report while it loads (its view is gone, the fragment kept): the late answer is dropped. */
    private void leaveWhileLoading(Activity report, androidx.fragment.app.Fragment page) {
        // The arrow click starts a load and detach removes the view while the server object's
        // monitor is held, so that load's answer can only arrive at a fragment without a view.
        synchronized (server) {     // the stand-in server answers once this is let go
            report.findViewById(R.id.imgPrevious).performClick();
            idle();
            detach(report, page);
        }
        // settle() lets that answer arrive and its callbacks run; attach then builds the view
        // again, and any exception from the late answer fails the test.
        settle();
        attach(report, page);
    }

    /** Lists come back when a view is rebuilt; an answer that comes after the view is gone is dropped; offline pulls stop. */
    @Test public void reportViewsRebuiltOrGoneWhileLoadingAndOfflinePulls() throws Exception {
        HomeActivity home = home(true);
        ReportsFragment reports = fragment(home, ReportsFragment.class);
        // Detaching and reattaching the Reports tab has to rebuild the tile list with all five
        // tiles.
        detach(home, reports);
        attach(home, reports);
        assertEquals(Arrays.asList("Budgets", "Sales", "Expenses", "Collections", "Statement of Account"), texts(tiles(home)));

        Activity budget = openReport(home, BUDGET);
        selectTab(budget, 1);
        leaveWhileLoading(budget, fragment((FragmentActivity) budget, YearlyBudgetBarChartFragment.class));

        Activity expenses = openReport(home, EXPENSES);
        selectTab(expenses, 1);
        YearlyExpenseReortFragment yearly = fragment((FragmentActivity) expenses, YearlyExpenseReortFragment.class);
        goTo(expenses, 2026, 1);
        // Without the extra bill that the expenses test adds, the year is 3,500,000 − 100,000 =
        // 3,400,000 over seven rows.
        await("|Total expense: ₲ 3,400,000", () -> shown(yearly.requireView()));
        detach(expenses, yearly);
        attach(expenses, yearly);
        // After the view is built again, the seven yearly rows have to come back.
        await(7, () -> rows(yearly.requireView(), R.id.recyclviewReport).size());
        leaveWhileLoading(expenses, yearly);

        Activity collections = openReport(home, COLLECTIONS);
        MonthlyCollectionReportFragment month = fragment((FragmentActivity) collections, MonthlyCollectionReportFragment.class);
        goTo(collections, 2026, 12);
        await("|Total collection: ₲ 1,000,000", () -> shown(month.requireView()));
        detach(collections, month);
        attach(collections, month);
        await(1, () -> rows(month.requireView(), R.id.recyclviewReport).size());
        selectTab(collections, 1);
        // With the active network cleared, the pull below has to end with no_connection and a
        // stopped spinner.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View year = view(collections, YearlyCollectionReortFragment.class);
        pull(year.findViewById(R.id.swipeLayout), true);
        assertEquals(str(R.string.no_connection), text(year, R.id.txtMessage));
        assertFalse(((SwipyRefreshLayout) year.findViewById(R.id.swipeLayout)).isRefreshing());
    }

    @Test public void collectionsListTheMonthAndTheYearWithTheirTotal() throws Exception {
        Activity report = openReport(home(true), COLLECTIONS);
        View month = view(report, MonthlyCollectionReportFragment.class);
        goTo(report, 2026, 12);
        await("|Total collection: ₲ 1,000,000", () -> shown(month));
        // One December collection; its row shows the property, amount, payer and date.
        assertEquals(Arrays.asList("Apto 101 / ₲ 1,000,000 / Carlos Benítez / 7 Dec 2026"), rows(month, R.id.recyclviewReport));

        selectTab(report, 1);
        View year = view(report, YearlyCollectionReortFragment.class);
        goTo(report, 2026, 1);
        await("|Total collection: ₲ 3,800,000", () -> shown(year));
        // Three rows, one per month from October to December, summing to 3,800,000.
        assertEquals(Arrays.asList("Apto 101 / ₲ 1,400,000 / Carlos Benítez / 8 Oct 2026",
                "Apto 101 / ₲ 1,400,000 / Carlos Benítez / 9 Nov 2026",
                "Apto 101 / ₲ 1,000,000 / Carlos Benítez / 7 Dec 2026"), rows(year, R.id.recyclviewReport));
    }

    @Test public void salesListTheMonthAndTheYearWithTheirTotal() throws Exception {
        Activity report = openReport(home(true), SALES);
        assertEquals("Sale", text(report, R.id.txtTitle));
        View month = view(report, MonthlySaleReportFragment.class);
        goTo(report, 2026, 12);
        // The two December invoices: 1,200,000 common fees + 200,000 reserve fund = 1,400,000.
        await("|Total sales: ₲ 1,400,000", () -> shown(month));
        assertEquals(Arrays.asList(
                "Common fees / ₲ 1,200,000 / Invoice to: cbenitez / Invoice no.: FAC-001-0301 / 1 Dec 2026",
                "Reserve fund / ₲ 200,000 / Invoice to: cbenitez / Invoice no.: FAC-001-0302 / 1 Dec 2026"), rows(month, R.id.recyclviewReport));
        goTo(report, 2026, 9);      // no sales: the reset total stays, labelled as sales
        // The empty month shows no_sale_month together with "₲ 0.0".
        await(str(R.string.no_sale_month) + "|Total sales: ₲ 0.0", () -> shown(month));

        selectTab(report, 1);
        View year = view(report, YearlySaleReortFragment.class);
        goTo(report, 2026, 1);
        await("|Total sales: ₲ 4,200,000", () -> shown(year));
        // Six invoices over the year make 4,200,000, the same invoiced figure the statement nets
        // against collections.
        assertEquals(6, rows(year, R.id.recyclviewReport).size());
    }

    @Test public void statementOfAllPropertiesShowsEachNetTheGrandTotalAndLoadsMoreAtTheBottom() throws Exception {
        List<JsonObject> properties = table(server, "properties");
        // Eleven extra properties, Box 4 to Box 14, all owned by user 1; with Apto 101 and Casa 7
        // that makes 13, more than the first page of 10 holds.
        for (int id = 4; id <= 14; id++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("manager_id", 100);
            p.addProperty("property_name", "Box " + id);
            p.addProperty("homeowner_user_id", 1);
            properties.add(p);
        }
        Activity report = openReport(home(true), STATEMENT);
        assertTrue(report instanceof SalesCollectionReportFragment);
        assertEquals("Statement of Account", text(report, R.id.txtTitle));
        RecyclerView list = report.findViewById(R.id.recyclerViewStatement);
        await(10, () -> list.getAdapter().getItemCount());
        // The balance adds each property's net: 400,000 + 50 + 0 for every Box = 400,050.
        await("Balance: ₲ 400,050", () -> text(report, R.id.txtTotal));
        List<String> first = row(list, 0);
        assertEquals(Arrays.asList("Apto 101", "₲ 400,000"), first.subList(0, 2));
        assertEquals(9, ((RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerViewStatementReports)).getAdapter().getItemCount());
        // Collections are listed with "- ₲" and sales with "+ ₲", each with a dd/MM/yyyy date.
        assertTrue(first.toString(), first.containsAll(Arrays.asList(str(R.string.collections), "07/12/2026", "- ₲ 1,000,000", str(R.string.sales), "01/12/2026", "+ ₲ 1,200,000")));
        assertEquals(Arrays.asList("Casa 7", "₲ 50"), row(list, 1).subList(0, 2));
        // A property with no transactions nets ₲ 0 and shows the no_transaction text.
        assertEquals(Arrays.asList("Box 4", "₲ 0", str(R.string.no_transaction)), row(list, 2));

        // The list is scrolled to its last loaded row, so the pull from the bottom (down = false)
        // asks for the next page.
        list.scrollToPosition(9);
        idle();
        pull(report.findViewById(R.id.swipeLayout), false);
        // The second page adds the remaining three properties: 10 + 3 = 13.
        await(13, () -> list.getAdapter().getItemCount());
        list.scrollToPosition(12);
        idle();
        assertEquals("Box 14", row(list, 12).get(0));
        // The spinner has to stop once the next page is in.
        await(false, () -> ((py.com.linco.abitapp.loadmore.SwipyRefreshLayout) report.findViewById(R.id.swipeLayout)).isRefreshing());
    }

    /** An account whose only transaction is a collection nets to minus the payment, and the balance drops by it. */
    @Test public void statementAccountWithOnlyACollectionIsNegative() throws Exception {
        JsonObject box = new JsonObject();
        box.addProperty("id", 4);
        box.addProperty("property_name", "Box 4");
        box.addProperty("homeowner_user_id", 1);
        table(server, "properties").add(box);
        // A collection of 250 for property 4, which has no invoices, so it nets −250.
        addCollection(server, 7, 4, 1, 250, "2026-12-01");
        Activity report = openReport(home(true), STATEMENT);
        RecyclerView list = report.findViewById(R.id.recyclerViewStatement);
        // 400,050 − 250 = 399,800.
        await("Balance: ₲ 399,800", () -> text(report, R.id.txtTotal));
        assertEquals(Arrays.asList("Box 4", "₲ -250"), row(list, 2).subList(0, 2));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test public void serverReportsFollowTheirPropertyAndPeriodAndRefuseWrongInput() {
        // A direct call for property 3 in November 2026, with report_date written as dd-MM-yyyy.
        JsonObject month = call(server, "getBudgetRecords", "{\"user_id\":1,\"property_id\":\"3\",\"report_type\":\"month\",\"report_date\":\"16-11-2026\"}");
        assertEquals(1, month.get("status").getAsInt());
        // The first budget line is rendered as [account, budgeted, executed]; the amounts print
        // through JsonElement's toString, so 300 has to be a JSON number for the string to match.
        assertEquals("[\"Security\",300,300]", "[\"" + month.getAsJsonArray("budget").get(0).getAsJsonObject().get("account").getAsString() + "\","
                + month.getAsJsonArray("budget").get(0).getAsJsonObject().get("budgeted_amount") + "," + month.getAsJsonArray("budget").get(0).getAsJsonObject().get("executed_amount") + "]");
        JsonObject year = call(server, "getSalesRecords", "{\"user_id\":1,\"property_id\":\"3\",\"report_type\":\"year\",\"report_date\":\"01-01-2026\"}");
        // Property 3 has four sales in 2026.
        assertEquals(4, year.getAsJsonArray("sales").size());
        // Mark's Apto 102 is not Carlos's; a bad date, a bad type and no property are refused too.
        for (String body : new String[]{
                "{\"user_id\":1,\"property_id\":\"2\",\"report_type\":\"month\",\"report_date\":\"16-12-2026\"}",
                "{\"user_id\":1,\"property_id\":\"1\",\"report_type\":\"month\",\"report_date\":\"2026-12-16\"}",
                "{\"user_id\":1,\"property_id\":\"1\",\"report_type\":\"week\",\"report_date\":\"16-12-2026\"}",
                "{\"user_id\":1,\"property_id\":\"\",\"report_type\":\"month\",\"report_date\":\"16-12-2026\"}"}) {
            // Each body breaks one rule: a property of another user, a yyyy-MM-dd date, the type
            // "week", or an empty property id; every one has to answer status 0 with a non-empty
            // message.
            JsonObject answer = call(server, "getExpenseRecords", body);
            assertEquals(body, 0, answer.get("status").getAsInt());
            assertTrue(body, answer.get("message").getAsString().length() > 0);
        }
        JsonObject expense = call(server, "getExpenseRecords", "{\"user_id\":1,\"property_id\":\"1\",\"report_type\":\"month\",\"report_date\":\"16-11-2026\"}");
        // Index 1 is the November bill carrying bill_0951.jpg; index 0 holds an explicit JSON null
        // attachment, not a missing key.
        assertEquals("bill_0951.jpg", expense.getAsJsonArray("expense").get(1).getAsJsonObject().get("image_attachment").getAsString());
        assertTrue(expense.getAsJsonArray("expense").get(0).getAsJsonObject().get("image_attachment").isJsonNull());
    }

    @Test public void anEmptyPeriodClearsTheChartAndShowsTheEmptyMessages() throws Exception {
        Activity report = openReport(home(true), BUDGET);
        View month = view(report, MonthlyBudgetBarChartFragment.class);
        goTo(report, 2026, 12);
        await("Current balance: 1330000.00", () -> text(month, R.id.txtTotal));
        // December 2025 has no budget, so the chart's data becomes null and txtMoney is hidden.
        goTo(report, 2025, 12);
        await(View.GONE, () -> month.findViewById(R.id.txtMoney).getVisibility());
        assertNull(((BarChart) month.findViewById(R.id.chart)).getData());
        assertEquals("Current balance: 0.00", text(month, R.id.txtTotal));

        Activity expenses = openReport(home(true), EXPENSES);
        View page = view(expenses, MonthlyExpenseReportFragment.class);
        goTo(expenses, 2026, 9);
        // An empty expense month shows no_expense_month, "₲ 0.0" and an empty adapter.
        await(str(R.string.no_expense_month) + "|Total expense: ₲ 0.0", () -> shown(page));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclviewReport)).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- sales and statement: failures and views made again

    /** A pull on the statement that finds the server gone shows the failure alert and stops the spinner. */
    @Test public void statementPullThatFailsSaysSoAndStopsTheSpinner() throws Exception {
        Activity report = openReport(home(true), STATEMENT);
        await("Balance: ₲ 400,050", () -> text(report, R.id.txtTotal));
        // The server is stopped after the first load has finished, so only the pull fails.
        server.stop();
        SwipyRefreshLayout swipe = report.findViewById(R.id.swipeLayout);
        pull(swipe, true);
        // The alert carries failure_message, and the spinner has to be stopped as well.
        await(str(R.string.failure_message), AppTestBase::alertMessage);
        assertFalse(swipe.isRefreshing());
    }

    /** A pull on the year's sales while offline says so and stops the spinner. */
    @Test public void salesPullWhileOfflineStopsTheSpinner() throws Exception {
        Activity report = openReport(home(true), SALES);
        selectTab(report, 1);
        View year = view(report, YearlySaleReortFragment.class);
        // Waiting until the year list is visible lets the first load finish before the network
        // goes away, so only the pull meets the offline state.
        await(View.VISIBLE, () -> year.findViewById(R.id.recyclviewReport).getVisibility());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipyRefreshLayout swipe = year.findViewById(R.id.swipeLayout);
        pull(swipe, true);
        assertEquals(str(R.string.no_connection), text(year, R.id.txtMessage));
        assertFalse(swipe.isRefreshing());
    }

    /** The sales pages' views made again, the pages kept (as off screen), list their sales again. */
    @Test public void salesPagesMadeAgainListTheirSales() throws Exception {
        Activity report = openReport(home(true), SALES);
        goTo(report, 2026, 12);
        await("|Total sales: ₲ 1,400,000", () -> shown(view(report, MonthlySaleReportFragment.class)));
        // remake destroys the month page's view and builds it again; its two December sales have
        // to be listed again.
        remake(report, MonthlySaleReportFragment.class);
        await(2, () -> rows(view(report, MonthlySaleReportFragment.class), R.id.recyclviewReport).size());
        selectTab(report, 1);
        goTo(report, 2026, 1);
        await("|Total sales: ₲ 4,200,000", () -> shown(view(report, YearlySaleReortFragment.class)));
        remake(report, YearlySaleReortFragment.class);
        // The year's six sales come back on the view that was built again.
        await(6, () -> rows(view(report, YearlySaleReortFragment.class), R.id.recyclviewReport).size());
    }

    private static void remake(Activity a, Class<? extends androidx.fragment.app.Fragment> type) {
        // Unlike Reports.attach, this runs no idle() afterwards, so callers rely on await to let
        // the new view load.
        androidx.fragment.app.Fragment page = fragment((FragmentActivity) a, type);
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().attach(page).commitNow();
    }
}
