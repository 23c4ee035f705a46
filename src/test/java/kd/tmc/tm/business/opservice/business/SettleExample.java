package kd.tmc.tm.business.opservice.business;

import java.io.FileReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

/**
 * Does the host's part for the settle operation: from a JSON file of input (variables,
 * settlement_set_org rows [fid, org id], other stored bills such as
 * the settlement settings, links [source entity, id, target entity, id]
 * and the business bills), stores what the host would have stored, loads the bills with the
 * service's selector, runs the operation and prints each bill and its downstream bills.
 */
public class SettleExample {
    public static void main(String[] args) throws Exception {
        JsonObject input;
        try (Reader reader = new FileReader(args[0])) {
            input = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BusinessSettleService service = new BusinessSettleService();
        DynamicObject[] bills = prepare(input, service);
        try {
            settle(service, bills);
        } catch (RuntimeException e) {
            System.out.println("settle failed, generated bills deleted: " + e);
        }
        for (DynamicObject bill : bills) {
            DynamicObject stored = MemoryStore.load("tm_businessbill", bill.getPkValue());
            System.out.println(stored == null ? bill.get("billno") + ": not saved" : stored.get("billno")
                    + ": billstatus=" + stored.get("billstatus") + " paybillno=" + stored.get("paybillno")
                    + " recbillno=" + stored.get("recbillno") + " exchangebillno=" + stored.get("exchangebillno")
                    + " downstream=" + BFTrackerServiceHelper.findTargetBills("tm_businessbill", new Long[]{stored.getLong("id")}));
        }
    }

    /** Starts from an empty store and stores the input; gives the bills as loaded with getSelector's fields. */
    static DynamicObject[] prepare(JsonObject input, BusinessSettleService service) {
        MemoryStore.clear();
        DB.execute(DBRouteConst.TC, "delete from t_tm_settlement_set_org", null);
        OperateOption option = OperateOption.create();
        member(input, "variables").getAsJsonObject().entrySet()
                .forEach(v -> option.setVariableValue(v.getKey(), v.getValue().isJsonNull() ? null : v.getValue().getAsString()));
        service.setOperateOption(option);
        for (JsonElement row : member(input, "settlement_set_org").getAsJsonArray()) {
            DB.execute(DBRouteConst.TC, "insert into t_tm_settlement_set_org (fid, fbasedataid) values (?, ?)",
                    new Object[]{row.getAsJsonArray().get(0).getAsLong(), row.getAsJsonArray().get(1).getAsLong()});
        }
        for (JsonElement stored : member(input, "stored").getAsJsonArray()) {
            MemoryStore.save(read("tm_settlement_setting", stored.getAsJsonObject()));
        }
        for (JsonElement link : member(input, "links").getAsJsonArray()) {
            JsonArray l = link.getAsJsonArray();
            MemoryStore.link(l.get(0).getAsString(), l.get(1).getAsLong(), l.get(2).getAsString(), l.get(3).getAsLong());
        }
        List<DynamicObject> bills = new ArrayList<>();
        for (JsonElement element : member(input, "bills").getAsJsonArray()) {
            DynamicObject bill = read("tm_businessbill", element.getAsJsonObject());
            if (bill.getPkValue() != null) {
                MemoryStore.save(bill);
                bill = BusinessDataServiceHelper.load("tm_businessbill", String.join(",", service.getSelector()), new Object[]{bill.getPkValue()})[0];
            }
            bills.add(bill);
        }
        return bills.toArray(new DynamicObject[0]);
    }

    /** Runs the operation's steps as the host does; when process fails, handlerException runs and the error is raised. */
    static void settle(BusinessSettleService service, DynamicObject[] bills) {
        service.beforeProcess(Arrays.stream(bills).map(ExtendedDataEntity::new).collect(Collectors.toList()));
        try {
            service.process(bills);
        } catch (RuntimeException e) {
            service.handlerException(bills);
            throw e;
        }
    }

    private static JsonElement member(JsonObject input, String name) {
        return input.has(name) ? input.get(name) : name.equals("variables") ? new JsonObject() : new JsonArray();
    }

    /** An object of fields; a nested object with an "entity" and an "id" is a bill of its own, and stored too. */
    private static DynamicObject read(String entity, JsonObject json) {
        DynamicObject object = new DynamicObject(json.has("entity") ? json.get("entity").getAsString() : entity);
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonObject()) {
                DynamicObject nested = read(field.getKey(), value.getAsJsonObject());
                if (value.getAsJsonObject().has("entity") && nested.getPkValue() != null) {
                    MemoryStore.save(nested);
                }
                object.set(field.getKey(), nested);
            } else if (value.isJsonArray()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(field.getKey());
                value.getAsJsonArray().forEach(row -> rows.add(read(field.getKey(), row.getAsJsonObject())));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                BigDecimal number = value.getAsBigDecimal();
                object.set(field.getKey(), number.scale() <= 0 ? (Object) number.longValueExact() : number);
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                object.set(field.getKey(), value.getAsBoolean());
            } else if (!value.isJsonNull() && !field.getKey().equals("entity")) {
                object.set(field.getKey(), value.getAsString());
            }
        }
        return object;
    }
}
