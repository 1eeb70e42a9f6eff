package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Wear data layer's NodeApi (stubs/, not the real library). It is asked on the
 * watch, whose one connected node is the phone.
 */
public class NodeApi {

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        // Always this one node, whichever side asks; the library reports the nodes actually
        // connected.
        final List<Node> nodes = Collections.singletonList(new Node(MessageApi.PHONE_NODE));
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }
        });
    }
}
