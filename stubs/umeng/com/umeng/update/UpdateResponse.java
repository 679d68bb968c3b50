// Stand-in for the Umeng update SDK (a self-update service, not rebuilt): a newer version's description.
package com.umeng.update;

public class UpdateResponse {
}
