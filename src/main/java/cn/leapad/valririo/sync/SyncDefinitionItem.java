package cn.leapad.valririo.sync;

import java.util.List;

import cn.leapad.valririo.sync.query.Expression;

/**
 * One item of a sync definition: the field values it assigns and the condition it applies to.
 */
public class SyncDefinitionItem {
    private List<Expression> assignExpressions;
    private Condition condition;

    public List<Expression> getAssignExpressions() {
        return assignExpressions;
    }

    public Condition getCondition() {
        return condition;
    }

    public static class Condition {
        private List<Expression> conditionExpressions;

        public List<Expression> getConditionExpressions() {
            return conditionExpressions;
        }
    }
}
