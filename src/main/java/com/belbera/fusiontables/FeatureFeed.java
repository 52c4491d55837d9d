/*
 * A feature entry that also carries a list of feature entries.
 */
package com.belbera.fusiontables;

import java.util.List;

public class FeatureFeed extends FeatureEntry
{
    public List<FeatureEntry> features;
}
