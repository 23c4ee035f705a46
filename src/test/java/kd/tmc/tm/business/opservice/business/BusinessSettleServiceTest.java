/*
 * JUnit tests that drive BusinessSettleService through SettleExample.prepare and settle, using
 * JSON built by bill() and setting(), then read the outcome back from MemoryStore and the BOTP
 * links. Each settle call uses a fresh service, and prepare first clears the store and the
 * settlement_set_org rows, so a test must check one run's bills before starting the next. Results
 * are checked in three places: fields of the stored business bill, the target entities linked to
 * it, and, for the rate agreement, the trade bill and its source.
 */
package kd.tmc.tm.business.opservice.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

/** Each settle operate through the service as the example joins it, then the rules they rest on. */
class BusinessSettleServiceTest {
    /**
     * Must match the SQL the service runs for an org's settings character for character, because
     * queries() looks up the count by statement text in H2's query statistics.
     */
    private static final String QUERY = "select fid from t_tm_settlement_set_org where fbasedataid = ?";

    /**
     * Builds one business bill in lenient single-quoted JSON; for example,
     * bill(2,"forex","maudate","'plamt':0") gives
     * {'id':2,'billno':'BB-2','org':{'id':1},'protecttype':{'number':'forex'},'operate':'maudate','plamt':0}.
     * Every bill belongs to org 1, and any extra fields follow after a comma.
     */
    private static String bill(int id, String product, String operate, String fields) {
        return "{'id':" + id + ",'billno':'BB-" + id + "','org':{'id':1},'protecttype':{'number':'" + product
                + "'},'operate':'" + operate + "'" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /** Org 1's setting, choosing the exchange bill for the group (forex or rate) and op given. */
    private static String setting(String group, String op, boolean enable) {
        // The row for org 1 points at setting 900, and the result ends in a comma because settle()
        // appends 'bills' after it; for example, setting("rate","capitalpay",true) stores a
        // ratesetting row with rate_module bizbill_currencyswap and rate_op capitalpay.
        String module = group.equals("forex") ? "bizbill" : "bizbill_currencyswap";
        return "'settlement_set_org':[[900,1]],'stored':[{'entity':'tm_settlement_setting','id':900,'enable':" + enable
                + ",'" + group + "setting':[{'" + group + "_module':'" + module + "','" + group + "_op':'" + op
                + "','" + group + "_setting':'exchangebill'}]}],";
    }

    private static DynamicObject[] settle(String head, String... bills) {
        BusinessSettleService service = new BusinessSettleService();
        // Returns the same objects the service worked on, so a test can read an id given to a bill
        // during settle.
        DynamicObject[] loaded = SettleExample.prepare(JsonParser.parseString("{" + head + "'bills':[" + String.join(",", bills) + "]}").getAsJsonObject(), service);
        SettleExample.settle(service, loaded);
        return loaded;
    }

    /**
     * Reads the stored copy, not the object the service held, so it shows only what was saved.
     */
    private static DynamicObject stored(long id) {
        return MemoryStore.load("tm_businessbill", id);
    }

    /**
     * Target bills linked to the business bill, keyed by target entity name; the tests expect an
     * entity with no link to be absent from the map.
     */
    private static Map<String, HashSet<Long>> downstream(long id) {
        return BFTrackerServiceHelper.findTargetBills("tm_businessbill", new Long[]{id});
    }

    @Test
    void bDeliveryByExchangeSettingAddsProfitOrLossBill() {
        // A forex_forward bdelivery_n under an enabled forex bedey setting; with a negative plamt
        // of -35.00 the test expects a pay bill beside the exchange bill and no receipt bill.
        settle(setting("forex", "bedey", true), bill(1, "forex_forward", "bdelivery_n", "'exratecalmtd':'rate','plamt':-35.00"));
        DynamicObject bill = stored(1);
        assertEquals("SETTLE_ING", bill.get("billstatus"));
        // Bill number fields are expected to hold the target entity, a hyphen and the linked
        // bill's id.
        assertEquals("cas_exchangebill-" + downstream(1).get("cas_exchangebill").iterator().next(), bill.get("exchangebillno"));
        assertEquals("cas_paybill-" + downstream(1).get("cas_paybill").iterator().next(), bill.get("paybillno"));
        assertNull(downstream(1).get("cas_recbill"));
    }

    @Test
    void expireDeyOfNonDeliverableForwardSettlesProfitOnly() {
        // No setting is stored; a positive plamt of 12.5 on a non-deliverable forward expects a
        // receipt bill only.
        settle("", bill(1, "forex_forward", "expiredey", "'plamt':12.5,'tradebill':{'deliveryway':'non_deliverable'}"));
        assertEquals("[cas_recbill]", downstream(1).keySet().toString());
    }

    @Test
    void flatOfSoldOptionPays() {
        // With sell as tradedirect and no amount field, only a pay bill is expected.
        settle("", bill(1, "forex_options", "flat", "'tradebill':{'tradedirect':'sell'}"));
        assertEquals("[cas_paybill]", downstream(1).keySet().toString());
    }

    @Test
    void exerciseOfDeliverableOptionWithoutSettingPaysAndReceives() {
        // Without a setting, a deliverable exercise expects two target entities, and the bill
        // still moves to SETTLE_ING.
        settle("", bill(1, "forex_options", "exercise", "'tradebill':{'deliveryway':'deliverable'}"));
        assertEquals(2, downstream(1).size());
        assertEquals("SETTLE_ING", stored(1).get("billstatus"));
    }

    @Test
    void deferOfSwapReceivesProfit() {
        // The suffixed operate defer_f with a plamt of 20 expects a receipt bill.
        settle("", bill(1, "forex_swaps", "defer_f", "'plamt':20"));
        assertEquals("[cas_recbill]", downstream(1).keySet().toString());
    }

    @Test
    void payOfStructuredDepositReceives() {
        // An empty tradebill object is enough, and the receipt bill's number lands in recbillno.
        settle("", bill(1, "structdeposit", "pay", "'tradebill':{}"));
        assertEquals("cas_recbill-" + downstream(1).get("cas_recbill").iterator().next(), stored(1).get("recbillno"));
    }

    @Test
    void interestPayOfRateAgreementFinishesTradeBillAndWritesBack() {
        // Trade intent 60 is linked as the source of rate agreement 50, which read() stores
        // because the nested tradebill has an entity and an id. A negative settleamount of -500
        // expects a pay bill, and FINISH must reach both bill 50 and, through the write-back,
        // intent 60.
        settle("'stored':[{'entity':'tm_tradeintent','id':60}],'links':[['tm_tradeintent',60,'tm_forwrateagree',50]],",
                bill(1, "forwrateagree", "interestpay", "'settleamount':-500,'tradebill':{'entity':'tm_forwrateagree','id':50}"));
        assertEquals("[cas_paybill]", downstream(1).keySet().toString());
        assertEquals("FINISH", MemoryStore.load("tm_forwrateagree", 50L).get("billstatus"));
        assertEquals("FINISH", MemoryStore.load("tm_tradeintent", 60L).get("billstatus"));
    }

    @Test
    void interestPayOfCurrencySwapWithOneLegGeneratesThatSide() {
        // Only cashflow_rec is given, with 7, so only the receipt side is expected even with an
        // enabled rate setting for interestpay.
        settle(setting("rate", "interestpay", true), bill(1, "rateswap", "interestpay", "'cashflow_rec':7,'tradebill':{'rateswaptype':'currency'}"));
        assertEquals("[cas_recbill]", downstream(1).keySet().toString());
    }

    @Test
    void capitalPayOfCurrencySwapByExchangeSetting() {
        settle(setting("rate", "capitalpay", true), bill(1, "rateswap", "capitalpay", "'tradebill':{'rateswaptype':'currency'}"));
        // With the rate capitalpay setting enabled, the capital pay expects only an exchange bill.
        assertEquals("[cas_exchangebill]", downstream(1).keySet().toString());
    }

    @Test
    void unsavedBillIsSavedFirstOnlyWhenVariableIsExactlyTrue() {
        // The later 'id':null replaces the id bill() wrote, so prepare neither stores nor reloads
        // the bill. With the variable set to 'true', the flat with a plamt of 5 gets a receipt
        // bill under the id it was saved with.
        DynamicObject[] saved = settle("'variables':{'DataChangedBeforeSettle':'true'},", bill(0, "forex", "flat", "'id':null,'plamt':5"));
        assertEquals("[cas_recbill]", downstream(saved[0].getLong("id")).keySet().toString());
        // 'TRUE' in upper case must not count: the test expects no target bills and no recbillno
        // on the stored copy.
        DynamicObject[] unsaved = settle("'variables':{'DataChangedBeforeSettle':'TRUE'},", bill(0, "forex", "flat", "'id':null,'plamt':5"));
        assertTrue(downstream(unsaved[0].getLong("id")).isEmpty());
        assertNull(stored(unsaved[0].getLong("id")).get("recbillno"));
    }

    @Test
    void failedExchangePushRaisesAndRollsBackTheBatch() {
        // The first bill on its own would get a receipt bill; the second is an unsaved forex_swaps
        // bdelivery under an enabled exchange setting, and the run must raise KDBizException.
        assertThrows(KDBizException.class, () -> settle(setting("forex", "bedey", true),
                bill(1, "structdeposit", "pay", "'tradebill':{}"), bill(0, "forex_swaps", "bdelivery", "'id':null")));
        // The first bill's links and status are undone too, and no business bill remains under id
        // 0, so the rollback covers bills settled before the failure.
        assertTrue(downstream(1).isEmpty());
        assertNull(stored(1).get("billstatus"));
        assertTrue(MemoryStore.find("tm_businessbill", new Long[]{0L}, true).isEmpty());
    }

    @Test
    void unknownOperateRaises() {
        // close is not one of BizOperateEnum's constants, and the test expects
        // IllegalArgumentException for it.
        assertThrows(IllegalArgumentException.class, () -> settle("", bill(1, "forex", "close", "'plamt':5")));
    }

    @Test
    void zeroAmountsGenerateNothing() {
        // Amount fields of 0 are read as Long 0; neither bill gets target bills, yet bill 2 still
        // moves to SETTLE_ING.
        settle("", bill(1, "ratebound", "exercise", "'settleamount':0"), bill(2, "forex_forward", "maudate", "'plamt':0"));
        assertTrue(downstream(1).isEmpty() && downstream(2).isEmpty());
        assertEquals("SETTLE_ING", stored(2).get("billstatus"));
    }

    @Test
    void settingCountsOnlyWhenEnabledAndIsQueriedOncePerOrg() {
        // Turns on H2's per-statement counters on the tc database; prepare only deletes rows, so
        // the counts carry over between runs and are measured from before.
        DB.execute(DBRouteConst.TC, "set query_statistics true", null);
        long before = queries();
        settle(setting("forex", "expiredey", true), bill(1, "forex", "expiredey", ""), bill(2, "forex", "expiredey", ""));
        // Two bills of org 1 with an enabled setting cost one settings query, and bill 2 gets only
        // an exchange bill.
        assertEquals(1, queries() - before);
        assertEquals("[cas_exchangebill]", downstream(2).keySet().toString());
        settle(setting("forex", "expiredey", false), bill(1, "forex", "expiredey", ""), bill(2, "forex", "expiredey", ""));
        // With the setting disabled, the run queries it twice more, and bill 2 falls back to two
        // target entities.
        assertEquals(3, queries() - before);
        assertEquals(2, downstream(2).size());
    }

    private static long queries() {
        DataSet rows = DB.queryDataSet("test", DBRouteConst.TC,
                "select execution_count from information_schema.query_statistics where sql_statement = ?", new Object[]{QUERY});
        // No statistics row yet means the query has not run, which counts as 0.
        return rows.isEmpty() ? 0 : rows.iterator().next().getLong("execution_count");
    }
}
