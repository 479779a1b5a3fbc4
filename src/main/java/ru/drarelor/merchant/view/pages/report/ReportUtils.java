/*
 * Turns a Report into an ordered list of printable text lines. The three public generators differ
 * only in their heading, which is built from a string resource and the shift number. Each then
 * hands the list to a shared body builder that appends a date, a device-id line and label/value
 * pairs. Helper methods index each report list by its type field, so the body can pick entries by
 * fixed type numbers. Within one list, a later entry with the same type replaces an earlier one.
 */
package ru.drarelor.merchant.view.pages.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.MoneyPlacement;
import ru.drarelor.merchant.business.domain.report.NonNullableSum;
import ru.drarelor.merchant.business.domain.report.Operation;
import ru.drarelor.merchant.business.domain.report.Report;
import ru.drarelor.merchant.business.domain.report.TicketOperation;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;

public class ReportUtils {
    /**
     * The heading is indented by two spaces, as in the other two generators; the list returned is
     * the same one the body builder fills.
     */
    public static ArrayList<String> generateXReport(Context context, Report report) {
        ArrayList<String> result = new ArrayList<>();
        result.add("  " + context.getString(R.string.reports_x_report_number) + " " + report.shiftNumber);
        return generateBody(context, result, report);
    }

    public static ArrayList<String> generateZReport(Context context, Report report) {
        ArrayList<String> result = new ArrayList<>();
        result.add("  " + context.getString(R.string.reports_z_report_number) + " " + report.shiftNumber);
        return generateBody(context, result, report);
    }

    public static ArrayList<String> generateCloseReport(Context context, Report report) {
        ArrayList<String> result = new ArrayList<>();
        result.add("  " + context.getString(R.string.reports_close_report_number) + " " + report.shiftNumber);
        return generateBody(context, result, report);
    }

    /**
     * Appends to the list it is given and returns that list. Each section is added only when its
     * source list on the report is non-null. Once a list is present, the section reads its fixed
     * type keys without checking them, so those entries are required: a missing key makes get
     * return null and the following field access throws NullPointerException.
     */
    private static ArrayList<String> generateBody(Context context, ArrayList<String> result, Report report) {
        if (report.dateTime != null) {
            result.add(SystemTools.formatDate4(report.dateTime));
        }
        String kkm = new Settings(context).getOfdKkmId();
        // Without a stored id a single space is added instead, so a line is still produced here.
        if (kkm != null)
            result.add("10005 " + kkm);
        else result.add(" ");

        HashMap<Integer, Operation> mapO = null;
        // When operations is null, mapO stays null and every operations section below (both sums
        // and both counts) is skipped.
        if (report.operations != null)
            mapO = getMapO(report.operations);

        if (mapO != null) {
            result.add(context.getString(R.string.reports_operations_sum));
            result.add(SystemTools.doubleFormat(mapO.get(2).sum));
        }

        HashMap<Integer, TicketOperation> mapTO = null;
        if (report.ticketOperations != null)
            mapTO = getMapTO(report.ticketOperations);

        if (mapTO != null) {
            // Payments of the type-2 ticket operation are indexed by their own type. The type-0
            // payment feeds the cash line and the type-1 payment the card line. The payments list
            // must be non-null, because the helper iterates it directly.
            TicketOperation to = mapTO.get(2);
            HashMap<Integer, NonNullableSum> mapPTO = getMapNNS(to.payments);
            result.add(context.getString(R.string.reports_ticket_operations_cash_sum));
            result.add(SystemTools.doubleFormat(mapPTO.get(0).sum));
            mapPTO = getMapNNS(to.payments);
            result.add(context.getString(R.string.reports_ticket_operations_plat_card_sum));
            result.add(SystemTools.doubleFormat(mapPTO.get(1).sum));
        }

        if (mapO != null) {
            result.add(context.getString(R.string.reports_operations_refund_sum));
            result.add(SystemTools.doubleFormat(mapO.get(3).sum));
        }

        if (mapTO != null) {
            // Same layout as above, but for the type-3 ticket operation, whose payment types 0 and
            // 1 fill the two refund lines.
            TicketOperation to = mapTO.get(3);
            HashMap<Integer, NonNullableSum> mapPTO = getMapNNS(to.payments);
            result.add(context.getString(R.string.reports_ticket_operations_refund_cash_sum));
            result.add(SystemTools.doubleFormat(mapPTO.get(0).sum));
            mapPTO = getMapNNS(to.payments);
            result.add(context.getString(R.string.reports_ticket_operations_refund_card_sum));
            result.add(SystemTools.doubleFormat(mapPTO.get(1).sum));
        }

        if (mapO != null) {
            result.add(context.getString(R.string.reports_operations_count));
            // Concatenating with an empty string turns the count into text for the list.
            result.add("" + mapO.get(2).count);
        }

        if (mapO != null) {
            result.add(context.getString(R.string.reports_operations_refund_count));
            result.add("" + mapO.get(3).count);
        }

        // Type-0 placement supplies the payment sum and count, and type-1 the reserve sum and
        // count, in that order.
        if (report.moneyPlacements != null) {
            HashMap<Integer, MoneyPlacement> mapMP = getMapMP(report.moneyPlacements);
            result.add(context.getString(R.string.reports_payment_sum));
            result.add(SystemTools.doubleFormat(mapMP.get(0).operationsSum));
            result.add(context.getString(R.string.reports_payment_count));
            result.add("" + mapMP.get(0).operationsCount);
            result.add(context.getString(R.string.reports_reserve_sum));
            result.add(SystemTools.doubleFormat(mapMP.get(1).operationsSum));
            result.add(context.getString(R.string.reports_reserve_count));
            result.add("" + mapMP.get(1).operationsCount);
        }

        if (report.totalResult != null) {
            // totalResult holds Operation entries and is indexed the same way as operations; only
            // the type-2 sum is printed.
            HashMap<Integer, Operation> mapO2 = getMapO(report.totalResult);
            result.add(context.getString(R.string.reports_total_payment_sum));
            result.add(SystemTools.doubleFormat(mapO2.get(2).sum));
        }

        return result;
    }

    /**
     * Keys each operation by its type, and the last one with a given type wins. Example: entries
     * (type 2, sum 100), (type 3, sum 10), (type 2, sum 50) give a map where key 2 holds the
     * sum-50 entry. A null list would throw on iteration, so callers check for null first.
     */
    private static HashMap<Integer, Operation> getMapO(ArrayList<Operation> operations) {
        HashMap<Integer, Operation> mapO = new HashMap<>();
        for (Operation operation : operations)
            mapO.put(operation.type, operation);
        return mapO;
    }

    private static HashMap<Integer, TicketOperation> getMapTO(ArrayList<TicketOperation> ticketOperations) {
        HashMap<Integer, TicketOperation> mapTO = new HashMap<>();
        for (TicketOperation to : ticketOperations)
            mapTO.put(to.type, to);
        return mapTO;
    }

    /**
     * Same indexing as getMapO, applied to payment entries, with the last duplicate type kept.
     */
    private static HashMap<Integer, NonNullableSum> getMapNNS(ArrayList<NonNullableSum> items) {
        HashMap<Integer, NonNullableSum> map = new HashMap<>();
        for (NonNullableSum item : items)
            map.put(item.type, item);
        return map;
    }

    private static HashMap<Integer, MoneyPlacement> getMapMP(ArrayList<MoneyPlacement> moneyPlacements) {
        HashMap<Integer, MoneyPlacement> mapMP = new HashMap<>();
        for (MoneyPlacement mp : moneyPlacements)
            mapMP.put(mp.type, mp);
        return mapMP;
    }
}
