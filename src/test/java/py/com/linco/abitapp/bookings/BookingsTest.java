package py.com.linco.abitapp.bookings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.Booking.AddBookingActivity;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.helpers.HelperMethod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bookings tab (Laura, resident of Apto 101, location 1; seed bookings in Nov and Dec 2026, dates to come are made from today): list, paging, month, add, edit, delete. */
public class BookingsTest extends AppTestBase {
    HomeActivity home;
    Fragment bookings;
    RecyclerView list;

    @Before public void clearAreaCache() {
        HelperMethod.Companion.getListOfAreas().clear();
    }

    static final LocalDate DEC_2026 = LocalDate.of(2026, 12, 15);   // the seed's month

    /** Home with the Bookings tab (tab 0 of the resident layout) and its first load (today's month) done. */
    void openBookings() throws Exception {
        Bookings.logIn(server, 2, 1, true);
        home = Bookings.home();
        bookings = Bookings.tab(home, 0);
        list = bookings.getView().findViewById(R.id.recyclviewReport);
        waitUntil(() -> Bookings.loaded(bookings) && HelperMethod.Companion.getListOfAreas().size() > 0);
    }

    /** A day at least a week ahead on this weekday: a booking then has not started, and the form's date pickers (no past days) take it. */
    static LocalDate ahead(DayOfWeek day) { return LocalDate.now().plusWeeks(1).with(TemporalAdjusters.nextOrSame(day)); }

    /** How the form and the list write a day, e.g. "18 Dec 2026". */
    static String shown(LocalDate day) { return day.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)); }

    /** Adds a booking of property 1 through the server; gives its id. */
    int addOnServer(int userId, int areaId, LocalDate day, String from, String to) {
        JsonObject r = Bookings.call(server, "addBookingWithArea", String.format("{\"user_id\":\"%d\",\"property_id\":\"1\",\"area_id\":%d,"
                + "\"booking_date\":\"%s %s\",\"end_date\":\"%s %s\"}", userId, areaId, day, from, day, to));
        assertEquals(r.toString(), 1, r.get("status").getAsInt());
        return r.getAsJsonArray("booking_list").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The bookings the server holds for property 1 in the month of this date. */
    List<JsonObject> serverBookings(LocalDate month) {
        List<JsonObject> out = new ArrayList<>();
        for (int start = 0; ; start += 10) {
            JsonObject r = Bookings.call(server, "getBookingList", "{\"property_id\":\"1\",\"start_limit\":" + start + ",\"booking_date\":\"15-" + month.getMonthValue() + "-" + month.getYear() + "\"}");
            if (r.get("status").getAsInt() == 0 || r.getAsJsonArray("booking_list").size() == 0) return out;
            for (JsonElement e : r.getAsJsonArray("booking_list")) out.add(e.getAsJsonObject());
        }
    }

    JsonObject serverBooking(int id, LocalDate month) {
        for (JsonObject b : serverBookings(month)) if (b.get("id").getAsInt() == id) return b;
        return null;
    }

    /** A finger drag on the pull-to-refresh layout: dy > 0 pulls at the top, dy < 0 at the bottom. */
    void drag(int dy) {
        View swipe = bookings.getView().findViewById(R.id.swipeLayout);
        Bookings.rows(list);
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 600;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the add/edit form and answers the date or time picker it opens. */
    static void pick(Activity form, int row, int... value) {
        RecyclerView rows = form.findViewById(R.id.recyclerViewAddBooking);
        Bookings.rows(rows);
        rows.getChildAt(row).findViewById(R.id.edtBooking).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(value[0], value[1] - 1, value[2]);
        else ((TimePickerDialog) d).updateTime(value[0], value[1]);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the day and the whole hours of a booking, ticks the terms and confirms. */
    static void book(Activity form, LocalDate day, int startHour, int endHour) {
        pick(form, 0, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        pick(form, 1, startHour, 0);
        pick(form, 2, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        pick(form, 3, endHour, 0);
        ((CheckBox) form.findViewById(R.id.chkTermsAndConditions)).setChecked(true);
        form.findViewById(R.id.btnConfirmBooking).performClick();
    }

    static String row(Activity form, int row) {
        RecyclerView rows = form.findViewById(R.id.recyclerViewAddBooking);
        Bookings.rows(rows);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.edtBooking)).getText().toString();
    }

    /** Confirms the form, waits for the server, taps OK on the success alert and hands the result back to the home screen. */
    void confirmAndReturn(Activity form, Intent started) throws Exception {
        form.findViewById(R.id.btnConfirmBooking).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list that shows these texts. */
    View rowWith(String... parts) {
        Bookings.rows(list);
        rows: for (int i = 0; i < list.getChildCount(); i++) {
            for (String part : parts) if (!texts(list.getChildAt(i)).toString().contains(part)) continue rows;
            return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + java.util.Arrays.toString(parts) + " in " + Bookings.rows(list));
    }

    @Test public void listShowsTheMonthAndPullsLoadMoreOrReload() throws Exception {
        LocalDate now = LocalDate.now();
        for (int day = 1; day <= 12; day++)     // this month then holds 12 or more (15 in the seed's December): two pages of 10
            addOnServer(2, 1, now.withDayOfMonth(day), "10:00:00", "11:00:00");
        List<JsonObject> held = serverBookings(now);
        openBookings();

        assertEquals(10, list.getAdapter().getItemCount());
        JsonObject first = held.get(0);
        List<String> row = Bookings.rows(list).get(0);
        assertEquals("1", row.get(0));
        assertTrue(row.toString(), row.contains(first.get("room_type").getAsString()));
        assertTrue(row.toString(), row.contains("₲" + first.get("booking_fee").getAsString()));
        assertTrue(row.toString(), row.contains("Date : " + HelperMethod.Companion.getFormatedDate(first.get("booking_date").getAsString().split(" ")[0]) + " "));

        drag(-400);                                                  // pull at the bottom: the next page is added
        waitUntil(() -> list.getAdapter().getItemCount() == held.size());
        List<List<String>> rows = Bookings.rows(list);
        assertTrue(rows.get(11).contains(held.get(11).get("room_type").getAsString()));
        assertFalse(((py.com.linco.abitapp.loadmore.SwipyRefreshLayout) bookings.getView().findViewById(R.id.swipeLayout)).isRefreshing());

        drag(-400);                                                  // nothing more
        waitUntil(() -> "No more data.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(held.size(), list.getAdapter().getItemCount());

        drag(400);                                                   // pull at the top: page 0 again
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    /** Closing the property popup with the property kept reloads the first page, after a bottom pull too. */
    @Test public void propertyPopupAfterABottomPullShowsTheFirstPage() throws Exception {
        LocalDate now = LocalDate.now();
        for (int day = 1; day <= 12; day++) addOnServer(2, 1, now.withDayOfMonth(day), "10:00:00", "11:00:00");
        int held = serverBookings(now).size();
        openBookings();
        drag(-400);
        waitUntil(() -> list.getAdapter().getItemCount() == held);
        home.findViewById(R.id.imgRight1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> Bookings.loaded(bookings) && list.getAdapter().getItemCount() != held);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** A new view of the page shows the rows, opens no picker by itself, and one tap opens one picker. */
    @Test public void newViewShowsTheRowsAndOneTapOpensOnePicker() throws Exception {
        openBookings();
        Bookings.showMonth(home, bookings, 2026, 12);
        int rows = list.getAdapter().getItemCount();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Bookings.recreateView(home, bookings);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        home.findViewById(R.id.dateDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        list = bookings.getView().findViewById(R.id.recyclviewReport);
        assertEquals(rows, Bookings.rows(list).size());
    }

    /** Without a chosen property the Bookings tab asks for one, and says nothing of the connection. */
    @Test public void tabWithoutAPropertyOnlyAsksForOne() throws Exception {
        Bookings.logIn(server, 2, 1, false);
        HelperMethod.Companion.setPreference(Bookings.app(), "property_id", "");
        home = Bookings.home();
        Bookings.tab(home, 1);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.txtMessageAlert) != null)
                assertFalse(((TextView) d.findViewById(R.id.txtMessageAlert)).getText().toString().equals(home.getString(R.string.no_connection)));
        assertEquals(home.getString(R.string.select_property), alertMessage());
    }

    @Test public void pickingAMonthChangesHeaderAndList() throws Exception {
        openBookings();
        Bookings.showMonth(home, bookings, 2026, 11);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Nov,2026", Bookings.text(home, R.id.dateDialog));
        List<String> row = Bookings.rows(list).get(0);
        assertTrue(row.toString(), row.contains("Quincho") && row.contains("Date : 21 Nov 2026 "));
    }

    @Test public void addBookingForAnAreaWithDatesTimesAndFee() throws Exception {
        LocalDate friday = ahead(DayOfWeek.FRIDAY);
        openBookings();
        Bookings.showMonth(home, bookings, friday.getYear(), friday.getMonthValue());   // the list shows the month booked
        int before = list.getAdapter().getItemCount();
        home.findViewById(R.id.imgRight).performClick();
        Intent started = shadowOf(home).peekNextStartedActivity();
        Activity form = launchNext(home);
        assertEquals("Add Booking", Bookings.text(form, R.id.txtTitle));

        RecyclerView areas = form.findViewById(R.id.recyclerViewArea);
        Bookings.rows(areas);
        assertEquals(2, areas.getChildCount());
        areas.getChildAt(1).performClick();                          // Salón de eventos: Fri 18-23
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("₲ 300000", row(form, 4));
        assertEquals(ContextCompat.getColor(form, R.color.color_white), ((CardView) areas.getChildAt(0).findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(form, R.color.colorPrimary), ((CardView) areas.getChildAt(1).findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());
        assertEquals("06:00 PM - 11:00 PM", Bookings.text(form, R.id.txtFriday));

        pick(form, 0, friday.getYear(), friday.getMonthValue(), friday.getDayOfMonth());
        pick(form, 1, 19, 0);
        pick(form, 2, friday.getYear(), friday.getMonthValue(), friday.getDayOfMonth());
        pick(form, 3, 18, 0);                                        // an end before the start
        assertEquals("The end time must be later than the start time.", alertMessage());
        Bookings.tapAlert(R.id.positiveOption);
        assertEquals("", row(form, 3));
        assertEquals("7:00 PM", row(form, 1));
        pick(form, 3, 21, 0);
        assertEquals(shown(friday), row(form, 0));
        assertEquals("9:00 PM", row(form, 3));

        ((CheckBox) form.findViewById(R.id.chkTermsAndConditions)).setChecked(true);
        confirmAndReturn(form, started);
        waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
        assertTrue(texts(rowWith("Date : " + shown(friday) + " ")).contains("Salón de eventos"));

        JsonObject saved = null;
        for (JsonObject b : serverBookings(friday)) if (b.get("booking_date").getAsString().equals(friday + " 19:00:00")) saved = b;
        assertEquals("2", saved.get("area_id").getAsString());
        assertEquals("2", saved.get("user_id").getAsString());
        assertEquals(friday + " 21:00:00", saved.get("end_date").getAsString());
    }

    /** An end time equal to the start is refused on every try (the check is on the picked hours and minutes); a morning time reads "7:30 AM". */
    @Test public void equalEndTimeIsRefusedEveryTime() throws Exception {
        LocalDate day = ahead(DayOfWeek.MONDAY);
        Bookings.logIn(server, 2, 1, true);
        Activity form = Robolectric.buildActivity(AddBookingActivity.class).setup().get();
        pick(form, 0, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        pick(form, 1, 7, 30);
        assertEquals("7:30 AM", row(form, 1));
        pick(form, 2, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        for (int i = 0; i < 25; i++) {
            pick(form, 3, 7, 30);
            assertEquals("try " + i, "The end time must be later than the start time.", alertMessage());
            Bookings.tapAlert(R.id.positiveOption);
        }
    }

    /** Opens the menu of the user's row with this text and picks an option (txtOpt1 delete, txtOpt2 edit). */
    void menu(String[] rowTexts, int option) {
        rowWith(rowTexts).findViewById(R.id.imgMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, options.findViewById(option).getVisibility());
        options.findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void editOwnFutureBooking() throws Exception {
        LocalDate saturday = ahead(DayOfWeek.SATURDAY);
        int mine = addOnServer(2, 2, saturday, "19:00:00", "22:00:00");   // Laura's, Salón
        addOnServer(1, 1, saturday, "10:00:00", "12:00:00");              // Carlos's, Quincho
        openBookings();
        Bookings.showMonth(home, bookings, saturday.getYear(), saturday.getMonthValue());
        String day = "Date : " + shown(saturday) + " ";
        assertEquals(View.GONE, rowWith(day, "Quincho").findViewById(R.id.imgMenu).getVisibility());   // Carlos's row
        menu(new String[]{day, "Salón de eventos"}, R.id.txtOpt2);
        Intent started = shadowOf(home).peekNextStartedActivity();
        Activity form = launchNext(home);
        assertEquals("Edit Booking", Bookings.text(form, R.id.txtTitle));
        assertEquals(shown(saturday), row(form, 0));
        assertEquals("07:00 PM", row(form, 1));
        assertEquals("10:00 PM", row(form, 3));

        pick(form, 3, 23, 0);
        confirmAndReturn(form, started);
        waitUntil(() -> Bookings.rows(list).toString().contains("11:00 PM"));

        JsonObject held = serverBooking(mine, saturday);
        assertEquals(saturday + " 23:00:00", held.get("end_date").getAsString());
        assertEquals("2", held.get("area_id").getAsString());
    }

    @Test public void deleteAfterConfirming() throws Exception {
        openBookings();
        Bookings.showMonth(home, bookings, 2026, 12);
        int before = list.getAdapter().getItemCount();
        menu(new String[]{"Date : 19 Dec 2026 "}, R.id.txtOpt1);   // booking 2, Laura's
        assertEquals("Are you sure you want to delete this booking?", alertMessage());
        Bookings.tapAlert(R.id.negativeOption);                            // no: kept
        assertEquals(before, list.getAdapter().getItemCount());

        menu(new String[]{"Date : 19 Dec 2026 "}, R.id.txtOpt1);
        Bookings.tapAlert(R.id.positiveOption);
        waitUntil(() -> list.getAdapter().getItemCount() == before - 1);
        assertFalse(Bookings.rows(list).toString().contains("19 Dec 2026"));
        assertNull(serverBooking(2, DEC_2026));
    }

    /** A delete that fails after the user left the page is dropped. */
    @Test public void deleteFailingAfterLeavingIsDropped() throws Exception {
        openBookings();
        Bookings.showMonth(home, bookings, 2026, 12);
        menu(new String[]{"Date : 19 Dec 2026 "}, R.id.txtOpt1);
        server.stop();
        Bookings.latestDialog().findViewById(R.id.positiveOption).performClick();
        Bookings.leaveAndLetAnswersArrive(home, bookings);
    }

    /** The form opened straight away with no cached areas fetches and lays out the areas; the server's refusal shows its message. */
    @Test public void formFetchesAreasAndShowsServerRefusal() throws Exception {
        LocalDate day = LocalDate.now().plusWeeks(1);
        addOnServer(1, 1, day, "18:00:00", "21:00:00");             // Carlos holds the Quincho 18:00-21:00
        Bookings.logIn(server, 2, 1, true);
        Activity form = Robolectric.buildActivity(AddBookingActivity.class).setup().get();
        RecyclerView areas = form.findViewById(R.id.recyclerViewArea);
        waitUntil(() -> areas.getAdapter().getItemCount() == 2);
        Bookings.rows(areas);
        assertEquals(2, areas.getChildCount());
        areas.getChildAt(0).performClick();                          // Quincho
        shadowOf(Looper.getMainLooper()).idle();
        book(form, day, 20, 22);
        waitUntil(() -> "The area is already booked at that time".equals(alertMessage()));
        assertFalse(form.isFinishing());
    }

    /** The form opened with no cached areas takes the first fetched area (Quincho) as it does a cached one: its fee, hours and id, and saves. */
    @Test public void formWithFetchedAreasTakesTheFirstAndSaves() throws Exception {
        LocalDate monday = ahead(DayOfWeek.MONDAY);
        Bookings.logIn(server, 2, 1, true);
        Activity form = Robolectric.buildActivity(AddBookingActivity.class).setup().get();
        waitUntil(() -> ((RecyclerView) form.findViewById(R.id.recyclerViewArea)).getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("₲ 150000", row(form, 4));
        assertEquals("10:00 AM - 10:00 PM", Bookings.text(form, R.id.txtMonday));
        book(form, monday, 11, 12);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        JsonObject saved = null;
        for (JsonObject b : serverBookings(monday)) if (b.get("booking_date").getAsString().equals(monday + " 11:00:00")) saved = b;
        assertEquals("1", saved.get("area_id").getAsString());
    }

    /** Without a stored property type (five tabs) the Bookings tab is the second one and loads when tapped; only the user's own rows get the menu. */
    @Test public void fiveTabLayoutLoadsOnTabTapAndMarksOwnRows() throws Exception {
        LocalDate now = LocalDate.now();
        addOnServer(1, 1, now.withDayOfMonth(2), "10:00:00", "11:00:00");   // this month: Carlos's
        addOnServer(2, 1, now.withDayOfMonth(3), "10:00:00", "11:00:00");   // and Laura's
        int held = serverBookings(now).size();
        Bookings.logIn(server, 1, 1, false);
        home = Bookings.home();
        bookings = Bookings.tab(home, 1);
        list = bookings.getView().findViewById(R.id.recyclviewReport);
        waitUntil(() -> list.getAdapter().getItemCount() == held);
        assertEquals(View.VISIBLE, rowWith("Date : " + shown(now.withDayOfMonth(2)) + " ").findViewById(R.id.imgMenu).getVisibility());
        assertEquals(View.GONE, rowWith("Date : " + shown(now.withDayOfMonth(3)) + " ").findViewById(R.id.imgMenu).getVisibility());
    }

    /** Carlos (role "both") is the resident of Casa 7: with that property stored, Bookings is the first page and loads this month at once. */
    @Test public void bothUserWithResidentPropertyLoadsTheFirstPage() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        JsonObject r = Bookings.call(server, "addBookingWithArea", String.format("{\"user_id\":\"1\",\"property_id\":\"3\",\"area_id\":3,"
                + "\"booking_date\":\"%s 07:00:00\",\"end_date\":\"%s 08:00:00\"}", first, first));   // the Gym, this month
        assertEquals(r.toString(), 1, r.get("status").getAsInt());
        Bookings.logIn(server, 1, 3, true);
        home = Bookings.home();
        bookings = Bookings.tab(home, 0);
        list = bookings.getView().findViewById(R.id.recyclviewReport);
        waitUntil(() -> Bookings.rows(list).toString().contains("Date : " + shown(first) + " "));
        assertTrue(texts(rowWith("Date : " + shown(first) + " ")).contains("Gym"));
    }
}
