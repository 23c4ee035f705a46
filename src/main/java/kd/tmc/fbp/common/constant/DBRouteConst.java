package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {
    /** The treasury route, which holds t_tm_settlement_set_org. */
    public static final DBRoute TC = new DBRoute("tc");
}
