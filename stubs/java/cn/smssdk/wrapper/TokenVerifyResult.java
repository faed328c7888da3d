// Stand-in for Mob SMSSDK (cn.smssdk.wrapper.TokenVerifyResult, not served here): the result of a
// one-tap number verification; this stand-in never sends that event, so it carries nothing.
package cn.smssdk.wrapper;

public class TokenVerifyResult {
}
