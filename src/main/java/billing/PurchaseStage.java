package billing;

/**
 * Stage values passed in from Unity through setPurchaseStage.
 */
public enum PurchaseStage {
    /// 未购买
    None,
    /// 购买阶段
    Purchase,
    /// 拉起恢复购买
    RestoreSubscription,
    /// 再此校验消耗商品
    ReverifyUnconsume
}
