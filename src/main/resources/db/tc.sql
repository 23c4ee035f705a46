-- Route tc: which settlement setting (fid) each org (fbasedataid) is assigned.
create table if not exists t_tm_settlement_set_org (fid bigint not null, fbasedataid bigint not null);
