package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

/** What the cloud keeps beside a member: its subsidy figures. */
public class CustomerAttachedInfo {
    /** The member's subsidy statistics, one entry per subsidy. */
    public static class SubsidyAmountStatitis {
        public List<SubsidyAmount> subsidyAmountStatitis;
    }

    public static class SubsidyAmount {
        public BigDecimal remainsSubsidyAmount;
    }
}
