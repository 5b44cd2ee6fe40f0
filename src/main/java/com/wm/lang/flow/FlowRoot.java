package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * The top element of a flow.
 */
public class FlowRoot extends FlowElement {

	public FlowRoot(IData data) {
		super(data);
		type = "ROOT";
	}

	/**
	 * @param signature the signature of the flow's service
	 */
	public SignatureState getSignatureState(Namespace ns, NSSignature signature) {
		return new SignatureState(signature);
	}

	/**
	 * The pipeline's signature at each step of the flow.
	 */
	public static class SignatureState {
		private final NSSignature signature;

		SignatureState(NSSignature signature) {
			this.signature = signature;
		}

		/**
		 * @return the service's signature: no step here changes the pipeline
		 */
		public NSSignature getPipelineSignature(FlowElement element) {
			return signature;
		}
	}
}
