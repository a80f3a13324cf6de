// Stand-in for Cobblemon's spawn bucket chosen event: the bucket chosen among the weighted
// buckets, which a subscriber may change, and the cause of the spawn.
package com.cobblemon.mod.common.api.events;

import java.util.Map;

import com.cobblemon.mod.common.SpawnBucket;
import net.minecraft.Entity;

public final class SpawnBucketChosenEvent {

    private final SpawnCause spawnCause;
    private final Map<SpawnBucket, Float> bucketWeights;
    private SpawnBucket bucket;

    public SpawnBucketChosenEvent(Entity causeEntity, Map<SpawnBucket, Float> bucketWeights, SpawnBucket bucket) {
        this.spawnCause = new SpawnCause(causeEntity);
        this.bucketWeights = bucketWeights;
        this.bucket = bucket;
    }

    public SpawnCause getSpawnCause() {
        return spawnCause;
    }

    public Map<SpawnBucket, Float> getBucketWeights() {
        return bucketWeights;
    }

    public SpawnBucket getBucket() {
        return bucket;
    }

    public void setBucket(SpawnBucket bucket) {
        this.bucket = bucket;
    }

    public static final class SpawnCause {

        private final Entity entity;

        public SpawnCause(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
