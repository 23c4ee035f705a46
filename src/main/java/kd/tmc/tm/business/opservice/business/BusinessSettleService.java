/*
 * Settles treasury business bills by generating downstream cash documents. For each bill, process
 * finds the product's entity type and the bill's operate code, then sends the bill to a handler
 * that pushes payment bills, receipt bills or a foreign-exchange bill. Whether one exchange bill
 * replaces the payment and receipt pair is read from the organisation's enabled settlement
 * setting. That setting is looked up once per org and shared across the batch through a map that
 * process creates. Each generator writes the resulting downstream bill numbers back onto the
 * business bill, and process saves all bills with a settling status at the end. handlerException
 * deletes the payment, receipt and exchange bills traced downstream of the bills.
 */
package kd.tmc.tm.business.opservice.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.enums.TradeDirectionEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tm.common.enums.BizOperateEnum;
import kd.tmc.tm.common.enums.DeliveryWayEnum;
import kd.tmc.tm.common.enums.ExRateCalMethodEnum;
import kd.tmc.tm.common.enums.SettleSettingEnum;
import kd.tmc.tm.common.enums.SettleSettingModuleEnum;
import kd.tmc.tm.common.enums.SettleSettingOpEnum;
import kd.tmc.tm.common.enums.SwapTypeEnum;
import kd.tmc.tm.common.helper.TradeBillFinishWriteHelper;

/**
 * dealFlat, genPayBill and genRecBill are protected, so a subclass can change how flat settlements
 * and single payment or receipt documents are produced without touching the routing in process.
 */
public class BusinessSettleService  extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(BusinessSettleService.class);

    @Override
    public List<String> getSelector() {
        // Extends the loaded field list with the fields the settle handlers read or write on the
        // business bill.
        List<String> selector = super.getSelector();
        selector.add("protecttype");
        selector.add("operate");
        selector.add("tradebill");
        selector.add("settleamount");

        // cashflow_pay and cashflow_rec are the leg ids that deal_interestPay checks; paybillno,
        // recbillno and exchangebillno are the fields the generators write back.
        selector.add("cashflow");
        selector.add("cfpayamount");
        selector.add("plamt");
        selector.add("exratecalmtd");
        selector.add("paybillno");
        selector.add("recbillno");
        selector.add("cashflow_pay");
        selector.add("cashflow_rec");
        //外币兑换单
        selector.add("exchangebillno");
        return selector;
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {

        // Only the exact string "true" triggers this save. Saving first stores edits made before
        // settling, because the generators below work from the bill's stored id.
        if ("true".equals(getOperationVariable().get("DataChangedBeforeSettle"))) {
            DynamicObject[] bills = dataEntities.stream().map(e -> e.getDataEntity()).toArray(DynamicObject[]::new);
            SaveServiceHelper.save(bills);
        }
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Holds enabled settlement settings keyed by org id and is shared by every bill in this
        // call, so an org with an enabled setting is queried once; orgs without one are not stored
        // here.
        Map<Long, DynamicObject> settlementSettingCache = new HashMap<>(1);
        for (DynamicObject bill : dataEntities) {
            DynamicObject productType = bill.getDynamicObject("protecttype");
            // The product's entity number decides which branch applies below, for example
            // tm_forex_swaps or tm_rateswap.
            String entityType = ProductTypeEnum.getEnumByValue(productType.getString("number")).getEntity();
            DynamicObject tradebill = bill.getDynamicObject("tradebill");
            String operate = bill.getString("operate");
            // valueOf needs the stored operate value to match a constant name exactly, otherwise
            // it throws IllegalArgumentException. Constants without a case below generate nothing
            // but are still marked settling.
            BizOperateEnum bizOp= BizOperateEnum.valueOf(operate);
            switch (bizOp) {
                case bdelivery:
                case bdelivery_n:
                case bdelivery_f:/*远期、掉期  被交割*/
                    deal_bDelivery(settlementSettingCache, bill, entityType);
                    break;
                case expiredey:
                case expiredey_n:
                case expiredey_f:/*即期、远期、掉期  到期交割*/
                    deal_expireDey(settlementSettingCache, bill, entityType, tradebill);
                    break;
                case flat_n:/*远期平仓交割*/
                case flat_f:/*掉期平仓交割*/
                // 生成敞口正的收款单，生成敞口负的付款单
                    if ("tm_forex_swaps".equals(entityType)){
                        BigDecimal plAmt = bill.getBigDecimal("plamt");
                        if (BigDecimal.ZERO.compareTo(plAmt)<0){
                            genRecBill(bill, null);
                        }
                        if (BigDecimal.ZERO.compareTo(plAmt)>0){
                            genPayBill(bill, null);
                        }
                    }
                    break;
                case exercise:// 行权
                    if ("tm_forex_options".equals(entityType)) {
                        String deliveryWay = tradebill.getString("deliveryway");
                        if (DeliveryWayEnum.deliverable.getValue().equals(deliveryWay)) {
                            // For deliverable options, the org's forexsetting row for module
                            // BIZBILL and op EXERCISE decides. Without a setting or such a row, or
                            // with any other value, a payment and a receipt are generated.
                            boolean isGenExchangeBill = false;
                            DynamicObject settleSetBill = querySettlementSetting(settlementSettingCache,bill.getDynamicObject("org").getLong("id"));
                            if (settleSetBill != null){
                                Optional<DynamicObject> settleSetOptional = settleSetBill.getDynamicObjectCollection("forexsetting").stream()
                                        .filter(o->SettleSettingModuleEnum.BIZBILL.getValue().equals(o.get("forex_module")) && SettleSettingOpEnum.EXERCISE.getValue().equals(o.get("forex_op"))).findAny();
                                if (settleSetOptional.isPresent() && SettleSettingEnum.EXCHANGE_BILL.getValue().equals(settleSetOptional.get().getString("forex_setting"))){
                                    isGenExchangeBill = true;
                                }
                            }
                            if (isGenExchangeBill){
                                genExchangeBill(bill);
                            } else {
                                genPayBill(bill, null);
                                genRecBill(bill, null);
                            }
                        } else {
                            // Non-deliverable options are settled net, by the sign of
                            // settleamount.
                            genPayOrRecBill(bill);
                        }
                    }
                    if ("tm_ratebound".equals(entityType)) {// 利率封顶、利率保底生成付款单或收款单
                        genPayOrRecBill(bill);
                    }
                    break;
                case flat:
                    dealFlat(entityType, bill, tradebill);// 生成付款单或收款单
                    break;
                case defer:
                case maudate:/*远期、掉期  生成敞口正的收款单，生成敞口负的付款单*/
                case defer_n:
                case defer_f:
                case maudate_n:
                case maudate_f:
                    // Defer and maturity produce a document only for forwards and swaps, and only
                    // for a non-zero plamt.
                    if ("tm_forex_forward".equals(entityType) || "tm_forex_swaps".equals(entityType)) {// 生成一条收款单/付款单
                        BigDecimal plAmt = bill.getBigDecimal("plamt");
                        if (BigDecimal.ZERO.compareTo(plAmt)<0){
                            genRecBill(bill,null);
                        }
                        if (BigDecimal.ZERO.compareTo(plAmt)>0){
                            genPayBill(bill,null);
                        }
                    }
                    break;
                case pay:// 发行 结构性存款 产品 生成一条收款单
                    if ("tm_structdeposit".equals(entityType)) {
                        genRecBill(bill, null);
                    }
                    break;
                case interestpay:
                    deal_interestPay(settlementSettingCache, bill, entityType, tradebill);
                    break;
                case capitalpay:
                    deal_capitalPay(settlementSettingCache, bill, entityType, tradebill);
                    break;

            }


        }
        // Status is set only after every bill has been handled. The single save also stores the
        // bill-number fields the generators set on these same objects. If any generator throws, no
        // bill in the batch reaches this save.
        for (DynamicObject bill : dataEntities) {
            bill.set("billstatus", TcBillStatusEnum.SETTLE_ING.getValue());
        }
        SaveServiceHelper.save(dataEntities);
    }

    /**
     * Pushes the business bill to a cas_exchangebill through BOTP conversion, using the first rule
     * found between the two entities. At least one rule must exist, or get(0) throws.
     */
    private void genExchangeBill(DynamicObject bizBill) {
        List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules("tm_businessbill", "cas_exchangebill");
        String convertRuleId = rules.get(0).getId();
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber("tm_businessbill");
        args.setTargetEntityNumber("cas_exchangebill");
        List<ListSelectedRow> selectedRows = new ArrayList<>(1);
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(bizBill.getPkValue());
        selectedRows.add(row);
        args.setSelectedRows(selectedRows);
        args.setRuleId(convertRuleId);
        //用来标识是否是结算时调起的生成操作
        args.addCustomParam("call_by_settle","yes");
        ConvertOperationResult result;
        // The push and save run in their own transaction handle. Any throwable marks it for
        // rollback and is rethrown, so a failed push is rolled back before the error reaches the
        // caller.
        try (TXHandle h = TX.requiresNew()) {
            try {
                result = ConvertServiceHelper.pushAndSave(args);
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
        // On success, the numbers of the exchange bills linked to this bill are comma-joined into
        // exchangebillno. If none can be found, only a log line is written and settling continues.
        if (result.isSuccess()){
            DynamicObjectCollection targetBillCol = TmcBotpHelper.queryTargetBills("tm_businessbill",bizBill.getLong("id"),"cas_exchangebill","billNo");
            if (EmptyUtil.isNoEmpty(targetBillCol)) {
                List<String> billNoList = targetBillCol.stream().map(s -> s.getString("billNo")).collect(Collectors.toList());
                bizBill.set("exchangebillno", String.join(",",billNoList));
                logger.info("生命周期单【{}】推外币兑换单成功",bizBill.get("billno"));
            } else {
                logger.info("生命周期单【{}】推外币兑换单出现异常，pushAndSave成功但是无法下查到外币兑换单",bizBill.get("billno"));
            }
        } else {
            // A failed push is always raised as KDBizException. The message comes from the result
            // message, else from the first bill report, else from a generic resource string.
            if (EmptyUtil.isNoEmpty(result.getMessage())){
                throw new KDBizException(result.getMessage());
            } else if (EmptyUtil.isNoEmpty(result.getBillReports())){
                throw new KDBizException(result.getBillReports().get(0).toString());
            }
            throw new KDBizException(String.format(ResManager.loadKDString("%s 生成外币兑换单时发生异常。", "BusinessSettleService_1", "tmc-tm-business"), bizBill.getString("billno")));
        }
    }

    /**
     * Handles the being-delivered operates for forwards and swaps only; any other entity type
     * generates nothing.
     */
    private void deal_bDelivery(Map<Long, DynamicObject> settlementSettingCache, DynamicObject bill, String entityType) {
        if ("tm_forex_forward".equals(entityType) || "tm_forex_swaps".equals(entityType)) {
            DynamicObject settleSetBill = querySettlementSetting(settlementSettingCache,bill.getDynamicObject("org").getLong("id"));
            String settleSet = null;
            if (settleSetBill != null) {
                // The row matched is module BIZBILL with op BE_DEY. settleSet stays null when
                // there is no setting or no such row, which leads to the payment-plus-receipt
                // path.
                Optional<DynamicObject> settleSetOptional = settleSetBill.getDynamicObjectCollection("forexsetting").stream()
                        .filter(o -> SettleSettingModuleEnum.BIZBILL.getValue().equals(o.get("forex_module")) && SettleSettingOpEnum.BE_DEY.getValue().equals(o.get("forex_op"))).findAny();
                if (settleSetOptional.isPresent()) {
                    settleSet = settleSetOptional.get().getString("forex_setting");
                }
            }
            if (SettleSettingEnum.EXCHANGE_BILL.getValue().equals(settleSet)) {
                genExchangeBill(bill);
            } else {
                genPayBill(bill, null);
                genRecBill(bill, null);
            }
            // Separately from the delivery documents, closing by rate adds one more document for
            // the profit or loss, marked by passing forPl as onemorebill. For example, plamt
            // -35.00 on the pay-and-receive path gives a payment and a receipt plus a second
            // payment, three bills in all.
            String exRateCalMtd = bill.getString("exratecalmtd");
            if (ExRateCalMethodEnum.Rate.getValue().equals(exRateCalMtd)){//按比例平仓时，生成敞口正的收款单，生成敞口负的付款单
                BigDecimal plAmt = bill.getBigDecimal("plamt");
                if (BigDecimal.ZERO.compareTo(plAmt)<0){
                    genRecBill(bill,"forPl");
                }
                if (BigDecimal.ZERO.compareTo(plAmt)>0){
                    genPayBill(bill,"forPl");
                }
            }
        }
    }

    /**
     * Only currency rate swaps consult the org's ratesetting row for BIZBILL_CURRENCYSWAP and
     * INTEREST_PAY; in every other case isGenExchangeBill stays false.
     */
    private void deal_interestPay(Map<Long, DynamicObject> settlementSettingCache, DynamicObject bill, String entityType, DynamicObject tradebill) {
        boolean isGenExchangeBill = false;
        if ("tm_rateswap".equals(entityType) && SwapTypeEnum.currency.getValue().equals(tradebill.get("rateswaptype"))) {
            DynamicObject settleSetBill = querySettlementSetting(settlementSettingCache, bill.getDynamicObject("org").getLong("id"));
            if (settleSetBill != null) {
                Optional<DynamicObject> settleSetOptional = settleSetBill.getDynamicObjectCollection("ratesetting").stream()
                        .filter(o -> SettleSettingModuleEnum.BIZBILL_CURRENCYSWAP.getValue().equals(o.get("rate_module"))
                                && SettleSettingOpEnum.INTEREST_PAY.getValue().equals(o.get("rate_op"))).findAny();
                if (settleSetOptional.isPresent() && SettleSettingEnum.EXCHANGE_BILL.getValue().equals(settleSetOptional.get().getString("rate_setting"))){
                    isGenExchangeBill = true;
                }
            }
        }
        if ("tm_rateswap".equals(entityType)) {
            Long cashflow_pay = bill.getLong("cashflow_pay");
            Long cashflow_rec = bill.getLong("cashflow_rec");
            // With both cash-flow legs present, rate swaps settle net by settleamount, and
            // currency swaps settle in both directions or through one exchange bill. With only one
            // leg present, just that side is generated; with neither, nothing is.
            if (!EmptyUtil.isAnyoneEmpty(cashflow_pay, cashflow_rec)) {
                String rateswapType = tradebill.getString("rateswaptype");
                if (SwapTypeEnum.rate.getValue().equals(rateswapType)) {
                    genPayOrRecBill(bill);
                }
                if (SwapTypeEnum.currency.getValue().equals(rateswapType)) {
                    if (isGenExchangeBill){
                        genExchangeBill(bill);
                    } else {
                        genRecBill(bill, null);
                        genPayBill(bill, null);
                    }
                }
            } else if (EmptyUtil.isNoEmpty(cashflow_pay)) {
                genPayBill(bill, null);
            } else if (EmptyUtil.isNoEmpty(cashflow_rec)) {
                genRecBill(bill, null);
            }
        }
        if ("tm_forwrateagree".equals(entityType)) {// 远期利率协议 [收付款]
            genPayOrRecBill(bill);
            // 结算完后将交易单置为完结状态
            tradebill = TmcDataServiceHelper.loadSingle(tradebill.getPkValue(), "tm_forwrateagree");
            tradebill.set("billstatus", TcBillStatusEnum.FINISH.getValue());
            SaveServiceHelper.save(new DynamicObject[]{tradebill});
            TradeBillFinishWriteHelper.writeBack(new DynamicObject[]{tradebill});
            return;
        }
    }

    /**
     * Currency swaps use an exchange bill when the org's ratesetting row for CAPITAL_PAY selects
     * it. Every other case goes to genRecPayBill_capitalPay, which acts only for tm_rateswap, so
     * other products generate nothing for capital pay.
     */
    private void deal_capitalPay(Map<Long, DynamicObject> settlementSettingCache, DynamicObject bill, String entityType, DynamicObject tradebill) {
        if ("tm_rateswap".equals(entityType) && SwapTypeEnum.currency.getValue().equals(tradebill.get("rateswaptype"))) {
            DynamicObject settleSetBill = querySettlementSetting(settlementSettingCache, bill.getDynamicObject("org").getLong("id"));
            String settleSet = null;
            if (settleSetBill != null){
                Optional<DynamicObject> settleSetOptional = settleSetBill.getDynamicObjectCollection("ratesetting").stream()
                        .filter(o -> SettleSettingModuleEnum.BIZBILL_CURRENCYSWAP.getValue().equals(o.get("rate_module")) && SettleSettingOpEnum.CAPITAL_PAY.getValue().equals(o.get("rate_op"))).findAny();
                if (settleSetOptional.isPresent()){
                    settleSet = settleSetOptional.get().getString("rate_setting");
                }
            }
            if (SettleSettingEnum.EXCHANGE_BILL.getValue().equals(settleSet)){
                genExchangeBill(bill);
            } else {
                genRecPayBill_capitalPay(bill, entityType);
            }
        } else {
            genRecPayBill_capitalPay(bill, entityType);
        }
    }

    private void genRecPayBill_capitalPay(DynamicObject bill, String entityType) {
        if ("tm_rateswap".equals(entityType)){
            // 货币掉[收付款]
            genRecBill(bill, null);
            genPayBill(bill, null);
        }
    }

    /**
     * The org's forexsetting row for EXPIRE_DEY is read before the entity type is checked. Entity
     * types other than spot, swaps and forwards then generate nothing.
     */
    private void deal_expireDey(Map<Long, DynamicObject> settlementSettingCache, DynamicObject bill, String entityType, DynamicObject tradebill) {
        boolean isGenExchangeBill = false;
        DynamicObject settleSetBill = querySettlementSetting(settlementSettingCache, bill.getDynamicObject("org").getLong("id"));
        if (settleSetBill != null){
            Optional<DynamicObject> settleSetOptional = settleSetBill.getDynamicObjectCollection("forexsetting").stream()
                    .filter(o -> SettleSettingModuleEnum.BIZBILL.getValue().equals(o.get("forex_module")) && SettleSettingOpEnum.EXPIRE_DEY.getValue().equals(o.get("forex_op"))).findAny();
            if (settleSetOptional.isPresent() && SettleSettingEnum.EXCHANGE_BILL.getValue().equals(settleSetOptional.get().getString("forex_setting"))) {
                isGenExchangeBill = true;
            }
        }

        // Spot and swaps choose between one exchange bill and a payment-plus-receipt pair, using
        // the setting read above.
        if ("tm_forex".equals(entityType)||"tm_forex_swaps".equals(entityType)) {// 即期、掉期
            if (isGenExchangeBill) {
                genExchangeBill(bill);
            } else{
                genPayBill(bill, null);
                genRecBill(bill, null);
            }
        }
        // Forwards depend on the trade bill's delivery way. Deliverable ones follow the same
        // exchange-or-pay-and-receive rule; non-deliverable ones settle only the profit or loss by
        // the sign of plamt; any other delivery way generates nothing.
        if ("tm_forex_forward".equals(entityType)) {
            String deliveryWay = tradebill.getString("deliveryway");
            if (DeliveryWayEnum.deliverable.getValue().equals(deliveryWay)) {
                if (isGenExchangeBill) {
                    genExchangeBill(bill);
                } else{
                    genPayBill(bill, null);
                    genRecBill(bill, null);
                }
            }
            if (DeliveryWayEnum.non_deliverable.getValue().equals(deliveryWay)) {
                // 生成敞口正的收款单，生成敞口负的付款单
                BigDecimal plAmt = bill.getBigDecimal("plamt");
                if (BigDecimal.ZERO.compareTo(plAmt)<0){
                    genRecBill(bill,null);
                }
                if (BigDecimal.ZERO.compareTo(plAmt)>0){
                    genPayBill(bill,null);
                }
            }
        }
    }

    /**
     * Finds the settlement setting assigned to an org through t_tm_settlement_set_org, takes the
     * fid of the first matching row, and loads that tm_settlement_setting bill. Only an enabled
     * setting is cached and returned. A missing or disabled one returns null and is queried again
     * for the next bill of the same org.
     */
    private DynamicObject querySettlementSetting(Map<Long, DynamicObject> settlementSettingCache, long orgId){
        if (settlementSettingCache.containsKey(orgId)){
            return settlementSettingCache.get(orgId);
        }
        String sql = "select fid from t_tm_settlement_set_org where fbasedataid = ?";
        try (DataSet dataSet = DB.queryDataSet("settlementSetting", DBRouteConst.TC, sql,new Object[]{orgId})) {
            if (!dataSet.isEmpty()){
                Long settingBillId = dataSet.iterator().next().getLong("fid");
                DynamicObject settleSetBill = BusinessDataServiceHelper.loadSingle(settingBillId, "tm_settlement_setting");
                if (settleSetBill.getBoolean("enable")){
                    settlementSettingCache.put(orgId, settleSetBill);
                    return settleSetBill;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Flat close-out settlement. Forwards and spot pay or receive the profit or loss by the sign
     * of plamt, options go by the trade direction, and rate bounds go by settleamount.
     */
    protected void dealFlat(String entityType, DynamicObject bill, DynamicObject tradebill) {
        if ("tm_forex_forward".equals(entityType) || "tm_forex".equals(entityType)) {
            BigDecimal plAmt = bill.getBigDecimal("plamt");
            if (BigDecimal.ZERO.compareTo(plAmt)<0){
                genRecBill(bill,null);
            }
            if (BigDecimal.ZERO.compareTo(plAmt)>0){
                genPayBill(bill,null);
            }
        }

        // 期权 平仓交割
        if ("tm_forex_options".equals(entityType)) {
            String tradeDirect = tradebill.getString("tradedirect");
            // Any direction other than buy, including an empty one, leads to a payment bill.
            if (TradeDirectionEnum.buy.getValue().equals(tradeDirect)) {
                genRecBill(bill, null);
            } else {
                genPayBill(bill, null);
            }
        }
        // 利率封顶、利率保底生成付款单或收款单
        if ("tm_ratebound".equals(entityType)) {
            genPayOrRecBill(bill);
        }
    }

    /**
     * Nets a settlement into at most one document by the sign of settleamount: -500 gives a
     * payment bill, 500 a receipt, and 0 nothing.
     */
    private void genPayOrRecBill(DynamicObject bill) {
        BigDecimal settleamount = bill.getBigDecimal("settleamount");
        if (settleamount.compareTo(Constants.ZERO) < 0) {
            // 生成一条付款单
            genPayBill(bill, null);
        }
        if (settleamount.compareTo(Constants.ZERO) > 0) {
            // 生成一条收款单
            genRecBill(bill, null);
        }
    }

    /**
     * Runs the genpaybill operation on tm_businessbill for this bill's id, with the settle flags
     * in the options. onemorebill is set only when variableValue is given, which deal_bDelivery
     * does with forPl for the profit-or-loss document.
     */
    protected void genPayBill(DynamicObject bill,  String variableValue) {
        OperateOption op = OperateOption.create();
        op.setVariableValue("call_by_settle_op", null);
        if (variableValue != null) {
            op.setVariableValue("onemorebill", variableValue);
        }
        //用来标识是否是结算时调起的生成操作
        op.setVariableValue("call_by_settle","yes");
        OperationResult result = TmcOperateServiceHelper.execOperate("genpaybill", "tm_businessbill", new Long[]{bill.getLong("id")}, op, true);
        // A failed result is not raised here, so paybillno keeps its old value. On success, the
        // field is replaced by the comma-joined numbers of the cas_paybill bills linked to this
        // bill; two linked bills give, for example, "P001,P002".
        if (result.isSuccess()) {
            DynamicObjectCollection targetBillCol = TmcBotpHelper.queryTargetBills(bill.getDataEntityType().getName(),bill.getLong("id"),"cas_paybill","billNo");
            if (EmptyUtil.isNoEmpty(targetBillCol)) {
                List<String> billNoList = targetBillCol.stream().map(s -> s.getString("billNo")).collect(Collectors.toList());
                bill.set("paybillno", String.join(",",billNoList));
            }
        }
    }

    /**
     * Receipt counterpart of genPayBill with the same option flags. It runs genrecbill and, on
     * success, replaces recbillno with the linked cas_recbill numbers.
     */
    protected void genRecBill(DynamicObject bill, String variableValue) {
        OperateOption op = OperateOption.create();
        op.setVariableValue("call_by_settle_op", null);
        if (variableValue != null){
            op.setVariableValue("onemorebill", variableValue);
        }
        op.setVariableValue("call_by_settle","yes");
        OperationResult result = TmcOperateServiceHelper.execOperate("genrecbill","tm_businessbill",new Long[] { bill.getLong("id")},op,true);
        if (result.isSuccess()){
            DynamicObjectCollection targetBillCol = TmcBotpHelper.queryTargetBills(bill.getDataEntityType().getName(),bill.getLong("id"),"cas_recbill","billNo");
            if (EmptyUtil.isNoEmpty(targetBillCol)) {
                List<String> billNoList = targetBillCol.stream().map(s -> s.getString("billNo")).collect(Collectors.toList());
                bill.set("recbillno", String.join(",", billNoList));
            }
        }
    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        // For each bill, this looks up downstream bills through the BOTP tracker and deletes those
        // of type cas_paybill, cas_recbill or cas_exchangebill, leaving other target types in
        // place.
        for (DynamicObject bill : dataEntities) {
            Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills("tm_businessbill", new Long[]{bill.getLong("id")});
            Set<String> downBillType = new HashSet<>(botpMap.keySet());
            if (downBillType.contains("cas_paybill")) {
                deleteGeneratedBills("cas_paybill",botpMap);
            }
            if (downBillType.contains("cas_recbill")) {
                deleteGeneratedBills("cas_recbill",botpMap);
            }
            if (downBillType.contains("cas_exchangebill")){
                deleteGeneratedBills("cas_exchangebill",botpMap);
            }
        }
    }

    /**
     * Collects the ids stored under the given type and runs delete on them, with tmc_tm set to
     * rollback in the options. When there are no ids, no operation is run.
     */
    private void deleteGeneratedBills(String downBillType, Map<String, HashSet<Long>> botpMap) {
            Object[] downbillIds = botpMap.entrySet().stream().filter(o -> downBillType.equals(o.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).toArray();
            if (downbillIds.length > 0) {
                OperateOption op = OperateOption.create();
                op.setVariableValue("tmc_tm", "rollback");
                TmcOperateServiceHelper.execOperate("delete",downBillType,downbillIds,op,true);
        }
    }
}
