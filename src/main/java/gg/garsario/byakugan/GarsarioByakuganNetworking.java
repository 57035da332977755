/*
 * Registers every custom payload for this mod on one registrar, pairing each payload type and
 * stream codec with a handler. The six server-bound handlers check that the sender is a
 * ServerPlayer and then pass the decoded fields to GarsarioByakugan or KamuiManager. The seven
 * client-bound handlers forward their fields to static setters on GarsarioByakuganClient. Every
 * handler wraps its work in enqueueWork, so game state changes run as queued tasks on the game
 * thread and not inside the packet callback.
 */
package gg.garsario.byakugan;

import gg.garsario.byakugan.client.GarsarioByakuganClient;
import gg.garsario.byakugan.net.AmaterasuEntityStatePayload;
import gg.garsario.byakugan.net.ExtinguishAmaterasuPayload;
import gg.garsario.byakugan.net.FreecamStatePayload;
import gg.garsario.byakugan.net.GenjutsuChallengePayload;
import gg.garsario.byakugan.net.GenjutsuInputPayload;
import gg.garsario.byakugan.net.GenjutsuStatePayload;
import gg.garsario.byakugan.net.GenjutsuTargetPayload;
import gg.garsario.byakugan.net.KamuiArrivalPayload;
import gg.garsario.byakugan.net.KamuiControlTeleportPayload;
import gg.garsario.byakugan.net.KamuiStatePayload;
import gg.garsario.byakugan.net.OpenKamuiControlPayload;
import gg.garsario.byakugan.net.ToggleByakuganPayload;
import gg.garsario.byakugan.net.ToggleFreecamPayload;
import gg.garsario.byakugan.net.UseEyeAbilityPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class GarsarioByakuganNetworking {
    private GarsarioByakuganNetworking() {
    }

    static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under the version string "10". A change to any
        // payload's codec should come with a new string here, or both sides will report the same
        // version while using different codecs.
        PayloadRegistrar registrar = event.registrar("10");

        // The registrar calls are chained, so each playToServer or playToClient returns the same
        // registrar and adds one more payload type to it.
        registrar.playToServer(ToggleByakuganPayload.TYPE, ToggleByakuganPayload.STREAM_CODEC,
                        (ToggleByakuganPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    // If the context's player is not a ServerPlayer, the packet is
                                    // dropped without any reply or error.
                                    if (context.player() instanceof ServerPlayer player) {
                                        GarsarioByakugan.toggle(player);
                                    }
                                }))
                .playToServer(ToggleFreecamPayload.TYPE, ToggleFreecamPayload.STREAM_CODEC,
                        (ToggleFreecamPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player) {
                                        GarsarioByakugan.toggleFreecam(player);
                                    }
                                }))
                .playToServer(UseEyeAbilityPayload.TYPE, UseEyeAbilityPayload.STREAM_CODEC,
                        (UseEyeAbilityPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player) {
                                        // The ability value goes to useAbility exactly as the
                                        // codec decoded it; this handler does no range or
                                        // permission check of its own.
                                        GarsarioByakugan.useAbility(player, payload.ability());
                                    }
                                }))
                .playToServer(GenjutsuInputPayload.TYPE, GenjutsuInputPayload.STREAM_CODEC,
                        (GenjutsuInputPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player) {
                                        // The client sends the challenge id together with the
                                        // pressed key. Matching that id against a current
                                        // challenge is left to handleGenjutsuInput.
                                        GarsarioByakugan.handleGenjutsuInput(player, payload.challengeId(), payload.key());
                                    }
                                }))
                .playToServer(ExtinguishAmaterasuPayload.TYPE, ExtinguishAmaterasuPayload.STREAM_CODEC,
                        (ExtinguishAmaterasuPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player) {
                                        // The block position and hand come from the client and are
                                        // passed through unchanged.
                                        GarsarioByakugan.tryExtinguishAmaterasu(player, payload.pos(), payload.hand());
                                    }
                                }))
                .playToServer(KamuiControlTeleportPayload.TYPE, KamuiControlTeleportPayload.STREAM_CODEC,
                        (KamuiControlTeleportPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> {
                                    if (context.player() instanceof ServerPlayer player) {
                                        // KamuiControlScreen sends this payload: the control block
                                        // position it was opened with, plus the three coordinates
                                        // the player typed.
                                        KamuiManager.startControlTeleport(
                                                player,
                                                payload.pos(),
                                                payload.x(),
                                                payload.y(),
                                                payload.z()
                                        );
                                    }
                                }))
                .playToClient(FreecamStatePayload.TYPE, FreecamStatePayload.STREAM_CODEC,
                        (FreecamStatePayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setFreecam(payload.active())))
                .playToClient(GenjutsuStatePayload.TYPE, GenjutsuStatePayload.STREAM_CODEC,
                        (GenjutsuStatePayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setGenjutsu(payload.active())))
                .playToClient(GenjutsuChallengePayload.TYPE, GenjutsuChallengePayload.STREAM_CODEC,
                        (GenjutsuChallengePayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setGenjutsuChallenge(
                                        payload.challengeId(), payload.round(), payload.restartAnimation(), payload.keys())))
                .playToClient(GenjutsuTargetPayload.TYPE, GenjutsuTargetPayload.STREAM_CODEC,
                        (GenjutsuTargetPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setGenjutsuTarget(
                                        payload.entityId(), payload.active())))
                .playToClient(AmaterasuEntityStatePayload.TYPE, AmaterasuEntityStatePayload.STREAM_CODEC,
                        (AmaterasuEntityStatePayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setAmaterasuBurning(
                                        payload.entityId(), payload.active())))
                .playToClient(KamuiStatePayload.TYPE, KamuiStatePayload.STREAM_CODEC,
                        (KamuiStatePayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setKamuiChannel(
                                        payload.entityId(), payload.active(), payload.endsAt())))
                .playToClient(KamuiArrivalPayload.TYPE, KamuiArrivalPayload.STREAM_CODEC,
                        (KamuiArrivalPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.setKamuiArrival(
                                        payload.entityId(), payload.active(), payload.endsAt())))
                .playToClient(OpenKamuiControlPayload.TYPE, OpenKamuiControlPayload.STREAM_CODEC,
                        (OpenKamuiControlPayload payload, IPayloadContext context) ->
                                context.enqueueWork(() -> GarsarioByakuganClient.openKamuiControl(payload.pos())));
    }
}
