package com.velsavio.inapppurchases;

// The game's subscription groups: each group holds its subscription product ids in order,
// a product later in its group than the one owned is a downgrade
public class SubscriptionGrouping {
    private final String[][] _groups;

    public SubscriptionGrouping(String[]... groups) {
        _groups = groups;
    }

    // Returns the index of the group holding the product, or -1 if it is in none
    public int getSubscriptionGroupIndexForProductId(String productId) {
        for (int groupIndex = 0; groupIndex < _groups.length; groupIndex++) {
            if (getIndexInGroupForSubscriptionProductId(productId, groupIndex) != -1) {
                return groupIndex;
            }
        }
        return -1;
    }

    // Returns the position of the product in the given group, or -1 if it is not there
    public int getIndexInGroupForSubscriptionProductId(String productId, int groupIndex) {
        String[] group = _groups[groupIndex];
        for (int i = 0; i < group.length; i++) {
            if (group[i].equals(productId)) {
                return i;
            }
        }
        return -1;
    }
}
